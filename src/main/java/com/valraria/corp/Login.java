/*
 * Persists a user session in table ESPSESSION, created empty, from a SingleSignOnSession (type
 * "EAX") or from a SecurityToken (type "TOK"). Expiry is now plus a session duration, which is the
 * six-hour default unless expiresExtension holds a parsable duration. updateExpires only ever
 * pushes the expiry later. updateExpiration throttles refreshes to once per no-update window, read
 * once from ServerAppConfig, and also touches the matching SingleSignOnSession. Servers the
 * session has used are kept as a colon-delimited string mirrored by a transient set, which is
 * built lazily from that string.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.LazyUid80Property;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.valraria.scanning.dao.ScanningDao;

import java.sql.Types;
import java.util.List;
import java.util.Set;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.chrono.DateTime;
import net.model3.collections.ListX;
import net.model3.collections.SetX;
import net.model3.guice.DependencyInjector;
import net.model3.lang.StringX;
import net.model3.lang.TimeDuration;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.util.Tokenizer;

@Table(name="ESPSESSION", prefix="ES", cacheTimeout="10 minutes")
public class Login extends BaseBusinessBean<Login> implements HasUser {

    private static Logger logger = LoggerHelper.getLogger();
    /**
     * Used whenever expiresExtension is blank or fails to parse.
     */
    private static TimeDuration _defaultSessionDuration = new TimeDuration("6 hours");
    private static TimeDuration _sessionNoUpdateWindow;

    /**
     * The first call loads the window from ServerAppConfig through DependencyInjector; later calls
     * reuse that cached value for the life of the class.
     */
    static TimeDuration getSessionNoUpdateWindow() {
        if (_sessionNoUpdateWindow == null) {
            _sessionNoUpdateWindow = DependencyInjector.get().getInstance(ServerAppConfig.class).getSessionNoUpdateWindow();
        }
        return _sessionNoUpdateWindow;
    }

    private static final long serialVersionUID = 7425019824620206537L;

    @Column(suffix = "SES", key=true, length=80)
    public final Property<String> id = new LazyUid80Property();
    @Column(suffix = "TYP", length=3)
    public final Property<String> type = ObservableProperty.create();
    @Column(suffix = "USR")
    public final Property<User> user = ObservableProperty.create();
    @Column(suffix="DATC")
    public final Property<DateTime> created = ObservableProperty.create();
    @Column(suffix="DATL")
    public final Property<DateTime> lastChange = ObservableProperty.create();
    @Column(suffix="DATE")
    public final Property<DateTime> expires = ObservableProperty.create();
    @Column(suffix="DATEXT", length=10, sqlType=Types.CHAR) // this is a time duration formatted string like "20 minutes"
    public final Property<String> expiresExtension = ObservableProperty.create();
    /**
     * Stored in the form ":a:b:", which is rewritten in full each time addServer adds an id.
     */
    @Column(suffix="SVR", length=512, sqlType=Types.VARCHAR)
    private final Property<String> servers = ObservableProperty.create("");
    @Column(suffix="TYPD", length=50)
    public final Property<String> description = ObservableProperty.create();

    /**
     * Not persisted; built from servers on the first getServersUsed call and then updated in place
     * by addServer.
     */
    transient Set<String> _serversSet;

    public Login() {
        BeanContainer.bind(this);
    }

    /**
     * expires is null on a new bean, so updateExpires always sets both expires and lastChange
     * here. created stays null until preInsert fills it, and preInsert then overwrites lastChange
     * with that same instant.
     */
    public Login(SingleSignOnSession sess) {
        BeanContainer.bind(this);
        id.set(sess.sessionId.get());
        type.set("EAX");
        user.set(sess.user.get());
        updateExpires();
    }

    /**
     * Throws if no User matches the token's user id, so no Login is built for an unknown user.
     * Because lastChange is still null, updateExpiration always refreshes here and also looks up a
     * SingleSignOnSession with the token's id.
     */
    Login(SecurityToken token) {
        BeanContainer.bind(this);
        id.set(token.token.get());
        User u = User.fetchByLoginOrId(token.userId.get());
        if (u == null) throw new RuntimeException("cannot find a user for ESPTOKEN.ESUSR = " + token.userId.get() + " token = " + token.token.get());
        user.set(u);
        type.set("TOK");
        DateTime now = new DateTime();
        created.set(now);
        updateExpiration();
    }

    @Override
    public void preInsert() {
        super.preInsert();
        if (created.get() == null) {
            created.set(new DateTime());
            lastChange.set(created.get());
        }
    }

    /**
     * For example, expiresExtension "20 minutes" gives 20 minutes. A blank value gives 6 hours,
     * and a value whose parsing throws is logged and also gives 6 hours.
     */
    public TimeDuration getSessionDuration() {
        TimeDuration duration = _defaultSessionDuration;
        String s = expiresExtension.get();
        if (StringX.isNotBlank(s)) {
            try {
                duration = new TimeDuration(s);
            } catch (Exception e) {
                logger.error("invalid session extension '{}' in {}", s, this);
            }
        }
        return duration;
    }

    /**
     * Never shortens a session. For example, with expires at 15:00, now 10:00 and a 6-hour
     * duration, 16:00 is later, so expires moves. With a "20 minutes" extension, 10:20 is not
     * later than 15:00, so neither field changes.
     */
    private void updateExpires() {
        DateTime now = new DateTime();
        DateTime theLater = now.add(getSessionDuration());
        if (expires.get() == null || theLater.after(expires.get())) {
            expires.set(theLater);
            lastChange.set(now);
        }
    }

    /**
     * With a 5-minute window, a lastChange of 10:00 and a call at 10:03 give a cutoff of 09:58, so
     * nothing happens. A call at 10:06 has a cutoff of 10:01 and refreshes. lastChange is reset
     * even when updateExpires leaves expires as it is, which restarts the window.
     */
    public void updateExpiration() {
        DateTime dt = new DateTime();
        DateTime cutoff = dt.subtract(getSessionNoUpdateWindow());
        if (lastChange.get() == null || lastChange.get().before(cutoff)) {
            updateExpires();
            lastChange.set(new DateTime());
            SingleSignOnSession sess = SingleSignOnSession.fetchByPk(id.get());
            if (sess != null) sess.updateLastRequest();
        }
    }

    private String getServers() {
        return servers.get();
    }

    private void setServers(String servers) {
        this.servers.set(servers);
    }

    /**
     * Splits the stored string on colons once; later changes go through the cached set, not the
     * string.
     */
    Set<String> getServersUsed() {
        if (_serversSet == null) {
            Tokenizer tok = new Tokenizer(getServers(), ":");
            _serversSet = SetX.create(tok.getAllTokens());
        }
        return _serversSet;
    }

    /**
     * Blank ids are ignored, ids are trimmed, and an id already present is not added twice. For
     * example, a set holding s1 plus a new s2 is stored as ":s1:s2:" in the set's iteration order.
     */
    public void addServer(String serverId) {
        if (StringX.isNotBlank(serverId)) {
            serverId = serverId.trim();
            Set<String> serversSet = getServersUsed();
            if (! serversSet.contains(serverId)) {
                serversSet.add(serverId);
                setServers(":" + StringX.join(serversSet, ":") + ":");
            }
        }
    }

    /**
     * expires must already be set, because isInTheFuture is called on it directly.
     */
    public boolean isStillValid() {
        return expires.get().isInTheFuture();
    }

    @Override
    public User getUser() { return user.get(); }

    public static final BeanContext $BeanContext = BeanContainer.get().getContext(Login.class);
    public static final IPropertyContext $visualId = Login.$BeanContext.getProperty("visualId");
    public static final IPropertyContext $id = Login.$BeanContext.getProperty("id");
    public static final IPropertyContext $type = Login.$BeanContext.getProperty("type");
    public static final IPropertyContext $user = Login.$BeanContext.getProperty("user");
    public static final IPropertyContext $created = Login.$BeanContext.getProperty("created");
    public static final IPropertyContext $lastChange = Login.$BeanContext.getProperty("lastChange");
    public static final IPropertyContext $expires = Login.$BeanContext.getProperty("expires");
    public static final IPropertyContext $expiresExtension = Login.$BeanContext.getProperty("expiresExtension");
    public static final IPropertyContext $servers = Login.$BeanContext.getProperty("servers");
    public static final IPropertyContext $description = Login.$BeanContext.getProperty("description");

    public String getId() {
        return id.get();
    }

    public void setId(String id) {
        this.id.set(id);
    }

    public String getType() {
        return type.get();
    }

    public void setType(String type) {
        this.type.set(type);
    }

    public void setUser(User user) {
        this.user.set(user);
    }

    public DateTime getCreated() {
        return created.get();
    }

    public void setCreated(DateTime created) {
        this.created.set(created);
    }

    public DateTime getLastChange() {
        return lastChange.get();
    }

    public void setLastChange(DateTime lastChange) {
        this.lastChange.set(lastChange);
    }

    public DateTime getExpires() {
        return expires.get();
    }

    public void setExpires(DateTime expires) {
        this.expires.set(expires);
    }

    public String getExpiresExtension() {
        return expiresExtension.get();
    }

    public void setExpiresExtension(String expiresExtension) {
        this.expiresExtension.set(expiresExtension);
    }

    public String getDescription() {
        return description.get();
    }

    public void setDescription(String description) {
        this.description.set(description);
    }

    public static final Login Meta = new Login();

    /**
     * Reads through the current session by the single session-id key.
     */
    public static Login fetchByPk(String id) {
      return CurrentSession.get().fetchByPK(Login.class, id);
    }

    public static Query<Login> select(String where, Object... args) {
      return CurrentSession.get().select(Login.class, where, args);
    }

    /**
     * Uses the injected ScanningDao instead of CurrentSession.
     */
    public static List<Login> selectAll() {
      ScanningDao dao = DependencyInjector.getInstance(ScanningDao.class);
      return dao.selectAll(Login.class);
    }

    /**
     * Only the first matching row is returned.
     */
    public static Login fetch(String where, Object... args) {
      return ListX.getFirst(select(where, args));
    }
}
