/*
 * Stores extra JSON index data for one scan batch in table ESPSCNBC, keyed by the batch, along
 * with who created the row and who last changed it. The JSON text lives in indexClob: the
 * constructors build it from a map, and setPostOcr rewrites it with a postOcr entry. The insert
 * and update hooks stamp users from the injected UserContext.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.rules.Stage;
import com.valraria.scanning.dao.ScanningDao;
import com.valraria.util.ToStringBuilder;
import com.valraria.util.UserContext;

import java.util.List;
import java.util.Map;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.model3.collections.ListX;
import net.model3.collections.MapX;
import net.model3.guice.DependencyInjector;
import net.model3.json.JSONObject;

@Table(name = "ESPSCNBC")
public class ScanBatchExtraData extends BaseBusinessBean<ScanBatchExtraData> {
	@Column(name="SCANBATCH_NUM", key=true) @NotNull public final Property<ScanBatch> batch = ObservableProperty.create();
	@Column(name="INDEX_CLOB", length=1048576) @NotNull public final Property<String> indexClob = ObservableProperty.create();
	@Column(name="ENTRYUSER_ID") @NotNull public final Property<User> entryUser = ObservableProperty.create();
	@Column(name="CHANGEUSER_ID") @NotNull public final Property<User> changeUser = ObservableProperty.create();
	

	public ScanBatchExtraData() {
		super();
		BeanContainer.bind(this);
	}
	

	/**
	 * Map entries with null values are skipped, so {a=1, b=null} is stored as {"a":1}; the no-map
	 * constructor below stores an empty JSON object.
	 */
	public ScanBatchExtraData(ScanBatch batch, Map<String, Object> index) {
		BeanContainer.bind(this);
		this.batch.set(batch);
		JSONObject clob = new JSONObject();
		for (Map.Entry<String, Object> entry : index.entrySet()) {
			if (entry.getValue() != null) {
				clob.put(entry.getKey(), entry.getValue());
			}
		}
		indexClob.set(clob.toString());
	}
	
	public ScanBatchExtraData(ScanBatch batch) {
		this(batch, MapX.<String, Object>create());
	}

	/**
	 * Parses the current indexClob, which must already hold JSON. It sets a "postOcr" object with
	 * the stage id and the user id, replacing any earlier postOcr entry, and writes the text back.
	 */
	public void setPostOcr(Stage stage, User user) {
		JSONObject clob = new JSONObject(indexClob.get());
		JSONObject postOcr = new JSONObject();
		postOcr.put("stage", stage.id.get());
		// A null user is written as a null id instead of failing.
		postOcr.put("user", (user==null?null:user.id.get()));
		clob.put("postOcr", postOcr);
		indexClob.set(clob.toString());
	}
	
	@Override
	public void preInsert() {
		super.preInsert();
		// On insert, entryUser and changeUser both take the current user; preUpdate refreshes only
		// changeUser, so entryUser keeps the creator.
		User user = DependencyInjector.getInstance(UserContext.class).getUser();
		entryUser.set(user);
		changeUser.set(user);
	}

	@Override
	public void preUpdate() {
		super.preUpdate();
		changeUser.set(DependencyInjector.getInstance(UserContext.class).getUser());
	}

	@Override
	public String toString() {
		return ToStringBuilder.toString(this, false, batch, indexClob, entryUser, changeUser);
	}
	
	public static ScanBatchExtraData fetchByPk(Long id) { return CurrentSession.get().fetchByPK(ScanBatchExtraData.class, id); }
	public static net.java.dev.properties.jdbc.Query<ScanBatchExtraData> select(String where, java.lang.Object... params) { return CurrentSession.get().select(ScanBatchExtraData.class, where, params); }
	public static List<ScanBatchExtraData> selectAll() { return DependencyInjector.getInstance(ScanningDao.class).selectAll(ScanBatchExtraData.class); }
	public static ScanBatchExtraData fetch(String where, java.lang.Object... params) { return ListX.getFirst(select(where, params)); }
}
