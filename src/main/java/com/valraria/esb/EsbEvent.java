/*
 * Represents one bus event as a database row mapped through the properties ORM, built either from
 * a received data queue record or from an endpoint template with an action and format.
 * Event-specific fields travel in the data byte buffer. unpackParameters decodes it into a
 * parameter map through the toolbox record format for the event's format, and serializeParameters
 * encodes that map back before getDataQueueBytes wraps everything in a version 1 data queue
 * record. Before the row is inserted, every runtime parameter is also written as an
 * EsbEventParameter row keyed by the event id. Routing and the client and enterprise databases are
 * derived lazily from cached endpoint templates, and a thread-local slot holds the event being
 * handled on the current thread.
 */
package com.valraria.esb;

import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.corp.OrmBean;
import com.valraria.corp.orm.ByteBufferHandler;
import com.valraria.esb.dataqueue.DataQueueFormat;
import com.valraria.esb.dataqueue.DataQueueRecord;
import com.valraria.esb.dataqueue.DataQueueRecord_v1;
import com.valraria.esb.dataqueue.ISeriesDataStructure;
import com.valraria.esb.synch.routing.EndPointTemplate;
import com.valraria.esb.synch.routing.Routing;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.valraria.scanning.dao.ScanningDao;
import com.valraria.util.ByteBuffer;
import com.valraria.util.EbcdicHelper;
import com.ibm.as400.access.FieldDescription;
import com.ibm.as400.access.Record;
import com.ibm.as400.access.RecordFormat;

import java.io.FileReader;
import java.io.Serializable;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import net.java.dev.properties.Property;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.java.dev.properties.jdbc.handlers.EnumDelegatingInterfaceHandler;
import net.model3.bean.ReflectionTool;
import net.model3.bean.converters.Converter;
import net.model3.collections.CaseInsensitiveMapWrapper;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;
import net.model3.io.IOHelper;
import net.model3.lang.StringX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.logging.SimpleLoggingConfigurator;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

@SuppressWarnings("unchecked")
@Table(name = "ESPESB", prefix = "E6")
public class EsbEvent implements Serializable, OrmBean {
	private static final long serialVersionUID = -8110488287360419436L;
	
	private static final Logger logger = LoggerHelper.getLogger();
	
	/**
	 * Per-thread current event, read with get() and changed with set(); set(null) removes the
	 * entry instead of storing null.
	 */
	private static ThreadLocal<EsbEvent> _eventContext = new ThreadLocal<EsbEvent>();
	
	/**
	 * Primary key, filled by setId from the control number sequence.
	 */
	@Column(suffix="EID", key = true)
	public final Property<Long> id = ObservableProperty.create();
	@Column(suffix="UID", length = 32)
	public final Property<String> uid = ObservableProperty.create();
	@Column(suffix="DBID", length=4)
	public final Property<String> fromDatabaseId = ObservableProperty.create("");
	/**
	 * May stay blank until getToTemplate derives and stores a destination database id.
	 */
	@Column(suffix="TODB", length = 4)
	public final Property<String> toDatabaseId = ObservableProperty.create("");
	@Column(suffix = "CMP", length = 4)
	public final Property<String> companyId = ObservableProperty.create("");
	@Column(suffix = "DIV", length = 4)
	public final Property<String> divisionId = ObservableProperty.create("");
	@Column(suffix = "ACT", length = 20)
	public final Property<String> actionId = ObservableProperty.create("");
	@Column(suffix = "FMT", length = 20)
	public final Property<String> formatId = ObservableProperty.create("");
	/**
	 * Stays -1 until it is set from a data queue record or by a caller; getDataStructure uses it
	 * to pick the format version.
	 */
	@Column(suffix = "FVER")
	public final Property<Integer> formatVersion = ObservableProperty.create(-1);
	/**
	 * Envelope version, copied only by the DataQueueRecord constructor; getDataQueueBytes writes
	 * version 1 whatever this holds.
	 */
	@Column(suffix = "DQVER")
	public final Property<Integer> dqFormatVersion = ObservableProperty.create(-1);
	
	@Column(suffix = "RTRY")
	public final Property<Integer> retryCount = ObservableProperty.create(0);
	
	/**
	 * The overridden set stamps updated with the current time on each call, so updated also
	 * reflects the last status change.
	 */
	@Column(suffix="STS", typeHandler = EnumDelegatingInterfaceHandler.class)
	public final Property<EsbEventStatus> status = new ObservableProperty<EsbEventStatus>(EsbEventStatus.Initial) {
		public void set(EsbEventStatus status) {
			super.set(status);
			updated.set(new Timestamp(System.currentTimeMillis()));
		};
	};
	
	@Column(suffix="USRE",length=10)
	public final Property<String> userId = ObservableProperty.create("");
	@Column(suffix="JOB",length=6)
	public final Property<String> jobNumber = ObservableProperty.create("");
	
	@Column(suffix="CRT")
	public final Property<Timestamp> created = ObservableProperty.create();
	@Column(suffix="UPD")
	public final Property<Timestamp> updated = ObservableProperty.create();
	
	/**
	 * Raw field bytes laid out by the event's record format; getDataQueueBytes treats an empty
	 * buffer as needing serialization.
	 */
	@Column(suffix="DATA", typeHandler = ByteBufferHandler.class)
	public final Property<ByteBuffer> data = ObservableProperty.create(ByteBuffer.EMPTY);
	
	/**
	 * Fields decoded from, or to be encoded into, data; every entry is also copied into
	 * _runtimeProperties.
	 */
	private transient Map<String, Object> _dataQueueParameters = CaseInsensitiveMapWrapper.create();
	/**
	 * All named values for handlers, and the source of the EsbEventParameter rows written before
	 * insert.
	 */
	private transient Map<String, Object> _runtimeProperties = CaseInsensitiveMapWrapper.create();
	/**
	 * Built on first access and then cached, so later changes to the id properties do not rebuild
	 * them.
	 */
	private transient EndPointTemplate _from;
	private transient EndPointTemplate _to;
	/**
	 * Once true, insertParameterDetails no longer calls unpackParameters.
	 */
	transient boolean _parametersUnpacked = false;
	/**
	 * Whether the row exists in the database, kept by the ORM lifecycle callbacks below.
	 */
	transient boolean _persisted;

	/**
	 * BeanContainer.bind wires the property fields to this instance; each constructor and
	 * readResolve calls it first.
	 */
	public EsbEvent() {
		BeanContainer.bind(this);
	}

	/**
	 * Copies routing, format and payload fields from a received record and stamps created and
	 * updated with the same instant; status stays Initial and id stays unset until setId.
	 */
	public EsbEvent(DataQueueRecord newest) {
		BeanContainer.bind(this);
		actionId.set(newest.getAction());
		fromDatabaseId.set(newest.getFromDatabase());
		toDatabaseId.set(newest.getToDatabase());
		companyId.set(newest.getCompany());
		divisionId.set(newest.getDivision());
		formatId.set(newest.getFormatId());
		formatVersion.set(newest.getDataVersion());
		data.set(new ByteBuffer(newest.getEventData()));
		created.set(new Timestamp(System.currentTimeMillis()));
		updated.set(created.get());
		dqFormatVersion.set(newest.getVersion());
	}
	
	/**
	 * Starts an outbound event from the sending endpoint; toDatabaseId stays blank so
	 * getToTemplate derives the destination, and data stays empty until parameters are added.
	 */
	public EsbEvent(EndPointTemplate template, String action, String format) {
		BeanContainer.bind(this);
		actionId.set(action);
		companyId.set(template.getCompanyId());
		created.set(new Timestamp(System.currentTimeMillis()));
		fromDatabaseId.set(template.getDatabaseId());
		divisionId.set(template.getDivisionId());
		formatId.set(format);
		created.set(new Timestamp(System.currentTimeMillis()));
		updated.set(created.get());
	}
	
	/**
	 * Java deserialization calls this, so the restored object has its properties bound again
	 * before use.
	 */
	Object readResolve() {
		BeanContainer.bind(this);
		return this;
	}
	
	/**
	 * Reads a properties file of the kind saveToDisk writes and sets each bean property whose name
	 * appears as a key, converting the text with the converter for that property's type. Absent
	 * keys keep the constructor defaults, and the transient parameter maps are not restored. Read
	 * failures are rethrown unchecked.
	 */
	public static EsbEvent loadFromDisk(File f) {
		
		Properties p = new Properties();
		FileReader fr = null;
		try {
			fr = f.createFileReader();
			p.load(fr);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Closed in finally so the reader is released even when loading fails.
			IOHelper.close(fr);
		}
		
		ReflectionTool rt = DependencyInjector.get().getInstance(ReflectionTool.class);
		
		EsbEvent e = new EsbEvent();
		
		for (IPropertyContext c : BeanContainer.get().getContext(e.getClass()).getProperties()) {
			Converter converter = rt.getConverterFactory().getConverter(c.getType());
			String s = p.getProperty(c.getName());
			if (s != null) {
				c.setValue(e, converter.stringToValue(c.getType(), s));
			}
		}
		
		return e;
	
	}
	
	/**
	 * Writes every non-null bean property as text to a new file named dq-<random UUID>.event in
	 * the configured data queue event directory, so each call creates a separate file. Null values
	 * are left out, and loadFromDisk leaves them at their defaults.
	 */
	public void saveToDisk() {
		
		Directory dqd = DependencyInjector.get().getInstance(ServerAppConfig.class).getDataQueueEventDirectory();
		File f = dqd.file("dq-" + UUID.randomUUID() + ".event");
		
		Properties p = new Properties();
		
		ReflectionTool rt = DependencyInjector.get().getInstance(ReflectionTool.class);
		
		for (IPropertyContext c : BeanContainer.get().getContext(getClass()).getProperties()) {
			Object v = c.getValue(this);
			
			Converter converter = rt.getConverterFactory().getConverter(c.getType());
			
			if (v != null) {
				
				String s = converter.valueToString(v);			
				p.put(c.getName(), s);
				
			}
			
		}
		
		// Creates the directory chain before writing, so a missing directory does not make the
		// write fail.
		dqd.makeDirectories();
		
		try {
			try (Writer w = f.createWriter()) {
				p.store(w, "");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Encodes _dataQueueParameters into data using the record format for formatId and
	 * formatVersion. The record starts new, so any field without a parameter keeps the record's
	 * default. A field that cannot be set is logged and skipped, while an unknown format or a
	 * failure building the contents is thrown.
	 */
	public void serializeParameters() {
		
		ISeriesDataStructure fs = getDataStructure();
	
		if (fs == null) {
			throw new RuntimeException ("format " + formatId.get() + "-" + formatVersion.get() + " not found");
		}
		
		RecordFormat rf = fs.asRecordFormat();
		
		Record r = rf.getNewRecord();
		
		for (String s : _dataQueueParameters.keySet()) {
			
			// Record field names are used upper-cased; the case-insensitive map still finds the
			// value stored under the original key.
			String fieldName = s.toUpperCase();
			
			try {
			
				Object val = _dataQueueParameters.get(fieldName);
				// Long values become BigDecimal, the type the toolbox uses for packed and zoned
				// decimal fields; for example 42L becomes BigDecimal 42.
				if (val instanceof Long) {
					val = new BigDecimal((Long) val);
				}
				r.setField(fieldName, val);
				
			} catch (Exception e) {
				logger.warn("error with field {}", fieldName, e);
			}
				
			
		}
		
		try {
			data.set(new ByteBuffer(r.getContents()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Looks up the company only when companyId is not blank; otherwise returns null.
	 */
	public Company getCompany() {
		if (StringX.isNotBlank(companyId.get())) {
			return Company.fetchByPk(companyId.get());
		}
		return null;
	}

	public ISeriesDataStructure getDataStructure() {
		// Null when formatId has no configured format, for the caller's null check.
		DataQueueFormat format = DependencyInjector.get().getInstance(EsbConfiguration.class).dataQueueFormatsByFormatId.get(formatId.get());
		return format == null ? null : format.getDataStructure(formatVersion.get());
	}
	
	/**
	 * Always adds esbUser, and adds companyId and divisionId only when they are not blank. These
	 * are runtime-only parameters, so they are never encoded into data.
	 */
	public void addStandardRuntimeParms(String esbUser) {
		
		if (StringX.isNotBlank(getCompanyId())) {
			addRuntimeParameter("companyId", getCompanyId());
		}
		if (StringX.isNotBlank(getDivisionId())) {
			addRuntimeParameter("divisionId", getDivisionId());
		}
		addRuntimeParameter("esbUser", esbUser);
	}

	/**
	 * Stores the value both as a data queue field and as a runtime property, so it is encoded into
	 * data and also recorded as a parameter row; a repeated name replaces the earlier value.
	 */
	public void addDataQueueParameter(String parameterName, Object value) {
		_dataQueueParameters.put(parameterName, value);
		_runtimeProperties.put(parameterName, value);
	}
	
	/**
	 * Uses the property's own name as the parameter name.
	 */
	public void addDataQueueParameter(RProperty<?> parameter) {
		addDataQueueParameter(parameter.getContext().getName(), parameter.get());
	}

	public void addRuntimeParameter(String parameterName, Object value) {
		_runtimeProperties.put(parameterName, value);
	}

	public void addRuntimeParameter(RProperty<?> parameter) {
		addRuntimeParameter(parameter.getContext().getName(), parameter.get());
	}
	
	/**
	 * Unchecked cast to the caller's expected type, so a mismatch fails with ClassCastException at
	 * the call site.
	 */
	public <T>T getProperty(String parameterName) {
		return (T) _runtimeProperties.get(parameterName);
	}
	
	/**
	 * Returns the map itself, so changes made by the caller affect this event.
	 */
	public Map<String, Object> getProperties() {
		return _runtimeProperties;
	}

	public static EsbEvent get() {
		return _eventContext.get();
	}

	public static void set(EsbEvent event) {
		if (event == null) {
			_eventContext.remove();
		} else {
			_eventContext.set(event);
		}
	}

	/**
	 * Takes both ids from the division, so companyId always matches the division's company.
	 */
	public void setDivision(Division division) {
		companyId.set(division.company.get().id.get());
		divisionId.set(division.id.get());
	}

	/**
	 * Call this before insert, because preInsert copies id into each parameter row.
	 */
	public void setId() {
		id.set(ScanningDao.Impl.get().nextControlNumber(getClass()));
	}

	/**
	 * Re-encodes the payload when data is empty or any data queue parameter is present, so
	 * parameters that were unpacked or added always overwrite the stored bytes. With empty data
	 * and no parameters, serialization still runs and yields a default record, or throws if the
	 * format is unknown.
	 */
	public byte[] getDataQueueBytes() {
		
		if (data.get().getBuffer().length == 0 || _dataQueueParameters.size() > 0) {
			serializeParameters();
		}
		
		DataQueueRecord r = new DataQueueRecord_v1();
		r.setAction(actionId.get());
		r.setCompany(companyId.get());
		r.setDataVersion(formatVersion.get());
		r.setDivision(divisionId.get());
		r.setEventData(data.get().getBuffer());
		r.setFormatId(formatId.get());
		r.setVersion(1);
		
		return r.asByteArray();
	}

	/**
	 * Joins parameters as name = value pairs separated by commas, for example "ITEM = 5, QTY = 2",
	 * and returns an empty string when there are none.
	 */
	public String getDataQueueParametersAsString() {
		
		StringBuilder sb = new StringBuilder();
		
		for (Map.Entry<String, Object> o : _dataQueueParameters.entrySet()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(o.getKey());
			sb.append(" = ");
			sb.append(o.getValue());
		}
		
		return sb.toString();
	}

	public String getCompanyId() {
		return companyId.get();
	}

	public String getDivisionId() {
		return divisionId.get();
	}

	/**
	 * Static instance built with the no-argument constructor, so it holds only default values.
	 */
	public static final EsbEvent Meta = new EsbEvent();
	
	/**
	 * The static finders delegate to the current session; fetch returns the first row of select's
	 * result.
	 */
	public static EsbEvent fetchByPk(Object... kValues) {
		return CurrentSession.get().fetchByPK(EsbEvent.class, kValues);
	}
	
	public static Query<EsbEvent> select(String criteria, Object... args) {
		return CurrentSession.get().select(EsbEvent.class, criteria, args);
	}
	
	public static List<EsbEvent> selectAll() {
		return CurrentSession.get().selectAll(EsbEvent.class);
	}
	
	public static EsbEvent fetch(String criteria, Object... args) {
	    Query<EsbEvent> query = select(criteria, args);
	    return ListX.getFirst(query);
	}

	/**
	 * Decodes data into data queue parameters using the record format for formatId and
	 * formatVersion. The bytes are copied into a buffer of exactly the format length, so a shorter
	 * payload is zero-padded and a longer one is cut off; for example 80 bytes against a 100-byte
	 * format leaves the last 20 bytes zero. A missing format and any decoding or field errors are
	 * logged, not thrown.
	 */
	public void unpackParameters() {
		
		byte[] eventDataBytes = data.get().getBuffer();
		
		if (eventDataBytes != null && eventDataBytes.length > 0) {
			
			
			ISeriesDataStructure ds = getDataStructure();
			
			if (ds == null) {
				logger.warn("no data queue format found for {} {}", formatId, formatVersion);				
			} else {
			
				logger.debug("received event {}", formatId.get());
			
				byte[] formatBytes = new byte[ds.getLength()];
				if (logger.isTraceEnabled()) {
					logger.trace("unpacking eventDataBytes\n{}", EbcdicHelper.arrayToHexDump(eventDataBytes));
				}
				if (eventDataBytes.length != formatBytes.length) {
					logger.warn("event data length {} does not match defined event data format length {}", eventDataBytes.length, formatBytes.length);
				}
				// Copying only the shorter length keeps the copy within both arrays.
				System.arraycopy(eventDataBytes, 0, formatBytes, 0, Math.min(eventDataBytes.length, formatBytes.length));
				
				try {
					
					RecordFormat rf = ds.asRecordFormat();
					Record record = rf.getNewRecord(formatBytes);

					FieldDescription[] fields = record.getRecordFormat().getFieldDescriptions();
					
					for (FieldDescription fd : fields) {
						String fieldName = fd.getFieldName();
						try {
							// Through addDataQueueParameter, each decoded field also becomes a
							// runtime property.
							addDataQueueParameter(fieldName, record.getField(fieldName));
						} catch (Exception e) {
							logger.warn("error on fieldname = {}", fieldName, e);
						}
					}
					
				} catch (Exception e) {
					logger.warn(e);
				}
			}
		}
	
		// Set even when nothing was decoded, including for an empty buffer, so
		// insertParameterDetails does not try again.
		_parametersUnpacked  = true;
		
	}

	@Override
	public String toString() {
		// Lists the parameters currently held but does not unpack data, so before unpackParameters
		// the trailing list may be empty.
		return "EsbEvent[" + id + ", " + fromDatabaseId + ", " + toDatabaseId + ", " + companyId + ", " + divisionId + ", " + actionId + ", " + formatId + ", " + formatVersion + ", " + retryCount + ", dq-parms-follow["
				+ getDataQueueParametersAsString() + "]]";
	}

	/**
	 * For EntToClient the client is the destination, otherwise the source; this throws whenever
	 * getRouting throws.
	 */
	public Database getClientDatabase() {
		if (getRouting() == Routing.EntToClient) {
			return getToTemplate().getDatabase();
		} else {
			return getFromTemplate().getDatabase();
		}
	}
	
	/**
	 * The mirror of getClientDatabase: for EntToClient the enterprise side is the source.
	 */
	public Database getEnterpriseDatabase() {
		if (getRouting() == Routing.EntToClient) {
			return getFromTemplate().getDatabase();
		} else {
			return getToTemplate().getDatabase();
		}
	}
	
	/**
	 * Unpacks data first if needed so decoded fields are included, then inserts one
	 * EsbEventParameter row per runtime property with this event's id, the property name and the
	 * value's string form, so a null value is stored as "null".
	 */
	public void insertParameterDetails() {
		if (!_parametersUnpacked) {
			unpackParameters();
		}
	
		for (String k :_runtimeProperties.keySet()) {
			EsbEventParameter ep = new EsbEventParameter();
			ep.id.set(id.get());
			ep.name.set(k);
			ep.value.set("" + _runtimeProperties.get(k));
			CurrentSession.get().insert(ep);
		}
	}
	
	/**
	 * Built once from the current ids and then cached.
	 */
	public EndPointTemplate getFromTemplate() {
		if (_from == null) {
			_from = new EndPointTemplate(fromDatabaseId.get(), companyId.get(), divisionId.get());
		}
		return _from;
	}

	/**
	 * When toDatabaseId is blank, it is derived and stored on the event. An event from an
	 * enterprise database goes to its company's database, so that case needs a companyId. Any
	 * other event goes to the enterprise database.
	 */
	public EndPointTemplate getToTemplate() {
		if (_to == null) {
			if (StringX.isBlank(toDatabaseId.get())) {
				if (getFromTemplate().getDatabase().isEnterprise()) {
					toDatabaseId.set(getCompany().database.get().id.get());
				} else {
					toDatabaseId.set(Database.getEnterpriseDatabase().id.get());
				}
			}
			_to = new EndPointTemplate(toDatabaseId.get(), companyId.get(), divisionId.get());
		}
		return _to;
	}

	
	/**
	 * Only enterprise-to-client and client-to-enterprise are recognised; any other pairing, such
	 * as client to client, throws.
	 */
	public Routing getRouting() {
		if (getFromTemplate().getDatabase().isEnterprise() && getToTemplate().getDatabase().isClient()) {
			return Routing.EntToClient;
		} else if (getFromTemplate().getDatabase().isClient() && getToTemplate().getDatabase().isEnterprise()) {
			return Routing.ClientToEnt;
		}
		throw new RuntimeException("unable to determine routing");	
	}

	/**
	 * Turns on console logging and writes an event holding default values to the configured event
	 * directory.
	 */
	public static void main(String[] args) {
		new SimpleLoggingConfigurator().addConsoleAppender();
		
		EsbEvent e = new EsbEvent();
		e.saveToDisk();
		
	}

	/**
	 * Each ORM operation delegates to the current thread's session.
	 */
	@Override
	public void refresh() {
		CurrentSession.get().refresh(this, false);
	}

	@Override
	public void delete() {
		CurrentSession.get().delete(this);
	}

	@Override
	public void update() {
		CurrentSession.get().update(this);
	}

	@Override
	public void insert() {
		CurrentSession.get().insert(this);
	}

	/**
	 * The lifecycle callbacks keep _persisted in step with inserts, loads and deletes.
	 */
	@Override
	public void postDelete() {
		_persisted = false;
	}

	@Override
	public void postLoad() {
		_persisted = true;
	}

	@Override
	public void preDelete() {
	}

	@Override
	public void postInsert() {
		_persisted = true;
	}

	@Override
	public boolean isPersisted() {
		return _persisted;
	}

	/**
	 * Parameter rows are inserted before the event row itself, using the id already set.
	 */
	@Override
	public void preInsert() {
		insertParameterDetails();
	}

	@Override
	public void preUpdate() {
	}

	@Override
	public void postUpdate() {
	}

	public Database getFromDatabase() {
		return getFromTemplate().getDatabase();
	}
	
}
