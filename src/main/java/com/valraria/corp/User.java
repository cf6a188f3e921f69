/*
 * A User row from the EHUSER table: login, description, e-mail, an optional group that is itself a
 * User, and a list of business entities. Lazy properties derive the user's access from those
 * entities. Authorizations feed allowedLocations, which feeds allowedCompanies and
 * allowedDivisions. CompanyDivisionLOS entities feed cdlEntities, and cdlAuthenticator uses them
 * or falls back to practiceCodeSecurity. A group's authorizations and IFS file roles are merged
 * into its members'. Each lazy value is built on first read and kept until resetLazies, which
 * clears eight of them; practiceCodeSecurity and the hand-cached fields are not cleared by it.
 */
package com.valraria.corp;

import com.valraria.corp.cdl.CDLAuthenticator;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.corp.cdl.CDLFactory;
import com.valraria.corp.cdl.CDPEntity;
import com.valraria.corp.cdl.PracticeCodeSecurity;
import com.valraria.corp.rules.UserRole;
import com.valraria.scanning.dao.ScanningDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.LazyIndexedProperty;
import net.java.dev.properties.LazyProperty;
import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Attributes;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableIndexed;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.java.dev.properties.jdbc.QueryForString;
import net.java.dev.properties.util.BeanComparator;
import net.model3.collections.CollectionX;
import net.model3.collections.ListX;
import net.model3.collections.SetX;
import net.model3.guice.DependencyInjector;
import net.model3.lang.StringX;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;

/**
 * Column names are the U0 prefix plus each column's suffix, so loginName is stored in U0USER, the
 * column that fetchByLogin queries.
 */
@Table(name = "EHUSER", prefix = "U0", useDirtyChecking = false)
public class User extends BaseBusinessBean<User> implements Serializable
{
    private static final Log logger= LogHelper.getLog();

    private static final long serialVersionUID = 5348630240433136421L;

    /**
     * Primary key value; fetchByPk, initIfsFileRoles and getInfoedgeQuota all look rows up by it.
     */
    @Column(key = true, suffix="INTN", length=10)
    @Attributes(displayName = "Folder Id")
    public final Property<String> id = ObservableProperty.create();

    @Column(suffix="USER", length=80)
    @Attributes(displayName = "User Id")
    public final Property<String> loginName = ObservableProperty.create("");

    @Column(suffix="DESC", length=40)
    @Attributes(displayName = "User Description")
    public final Property<String> description = ObservableProperty.create("");

    /**
     * Another User whose authorizations and IFS file roles are appended to this user's,
     * recursively through that user's own group.
     */
    @Column(suffix = "GRID")
    public final Property<User> group = ObservableProperty.create();

    @Column(suffix = "EMAL", length=80)
    public final Property<String> email = ObservableProperty.create("");

    /**
     * Source data for every entity-based lazy property; getEntities filters it by trimmed entity
     * id.
     */
    @Bidirectional(value="user-entities",parent=true)
    public final IndexedProperty<BusinessEntity> businessEntities = ObservableIndexed.create();

    /**
     * Built once by getAuthenticator; being transient it is null again after Java deserialization
     * and is then rebuilt on demand.
     */
    private transient UserAuthenticator _authenticator;
    /**
     * Cache for getIfsFileRoles; null means not loaded yet, and setIfsFileRoles(null) forces a
     * reload.
     */
    private transient Set<String> _ifsFileRoles;

    /**
     * Cache for getExplicitlyAuthorizedCompanyIds; resetLazies does not clear it, so it keeps the
     * ids from the first call.
     */
    private transient Set<String> _explicitCompanyIds;

    /**
     * All explicitly or implicitly allowed locations that have a division
     */
    public final transient LazyIndexedProperty<Location> allowedLocations = new LazyIndexedProperty<Location>(){
        private static final long serialVersionUID = -6849478446839516029L;

        public void init(List<Location> list)
        {
            // Collecting into a set first drops a location that several authorizations grant.
            Set<Location> locations = SetX.create();
            for (Authorization auth : authorizations)
            {
                locations.addAll(auth.getAuthorizedLocations());
            }
            for (Location location: locations)
            {
                // Locations without a division are left out, which lets allowedDivisions add each
                // division without a null check.
                if (location != null && location.division.get() != null)
                {
                    list.add(location);
                }
            }
        }
    };

    /**
     * User's Practice Code security, built from the CDP Business Entities
     * when the user has no CDL security.
     */
    public final transient LazyProperty<PracticeCodeSecurity> practiceCodeSecurity = new LazyProperty<PracticeCodeSecurity>()
    {
        @Override
        public PracticeCodeSecurity init()
        {
            List<CDPEntity> entities = ListX.create();
            // Practice-code entities are built only when the user has no CDL entities; otherwise
            // the security object is built with an empty list.
            if (!hasCDLSecurity())
            {
                for (BusinessEntity entity : businessEntities.get())
                {
                    if (entity.getEntityId().equals("CDP"))
                    {
                        // Padding means the three fixed 4-character substrings don't fail on short
                        // values; for example "ABCDEFGHIJKL" splits into "ABCD", "EFGH" and
                        // "IJKL", and characters past twelve are ignored.
                        String paddedValue = StringX.padRight(entity.value.get(), 12);
                        entities.add(new CDPEntity(paddedValue.substring(0, 4), paddedValue.substring(4, 8), paddedValue.substring(8, 12)));
                    }
                }
            }
            // A security object is returned even when the list is empty; cdlAuthenticator checks
            // the list size before using it.
            return new PracticeCodeSecurity(entities);
        }
    };

    public final transient LazyIndexedProperty<Authorization> authorizations = new LazyIndexedProperty<Authorization>()
    {
        private static final long serialVersionUID = -6849478446839516029L;
        // Holds only the most recently built entry; init does not read it back afterwards.
        private Authorization authorization;

        public void init(List<Authorization> list)
        {
            for (BusinessEntity entity : getEntities(BusinessEntityId.CompanyDivisionLOS))
            {
                authorization = new Authorization(entity);
                // Entries that fail isValid are dropped.
                if (authorization.isValid())
                {
                    list.add(authorization);
                }
            }
            // The group's list is appended as is, so the result can contain duplicates;
            // allowedLocations collapses them through its set.
            if (group.get() != null)
            {
                list.addAll(group.get().authorizations.get());
            }
        }
    };

    /**
     * The CDL entities that the user is permitted to access. These are
     * populated from the CompanyDivisionLOS Business Entities.
     */
    public final transient LazyIndexedProperty<CDLEntity> cdlEntities = new LazyIndexedProperty<CDLEntity>(){
        private static final long serialVersionUID = -6849478446839516029L;

        public void init(List<CDLEntity> list)
        {
            // One CDL entity per CompanyDivisionLOS entity, split into three 4-character parts the
            // same way as the practice-code values.
            for (BusinessEntity entity : getEntities(BusinessEntityId.CompanyDivisionLOS))
            {
                List<String> ids = ListX.create();
                String paddedValue= StringX.padRight(entity.value.get(), 12);
                list.add(CDLFactory.get().getCDL(paddedValue.substring(0, 4), paddedValue.substring(4, 8), paddedValue.substring(8, 12)));
            }
        }
    };

    public final transient LazyProperty<CDLAuthenticator> cdlAuthenticator = new LazyProperty<CDLAuthenticator>()
    {
        private static final long serialVersionUID = 1184714307543072635L;

        @Override
        public CDLAuthenticator init()
        {
            // Practice-code security is used only when there are no CDL entities and at least one
            // CDP entity; in every other case the factory builds the authenticator from
            // cdlEntities, which may be empty.
            if (cdlEntities.size() == 0 && practiceCodeSecurity.get().getList().size() > 0)
            {
                // user has no CDL roles, but has practice code roles
                return practiceCodeSecurity.get();
            }
            return CDLFactory.get().createAuthenticator(cdlEntities.get());
        }
    };

    /**
     * The user roles that all be associated with the user
     */
    public final transient LazyIndexedProperty<UserRole> roles = new LazyIndexedProperty<UserRole>() {
        private static final long serialVersionUID = -6849478446839516029L;

        public void init(List<UserRole> list)
        {
            for (BusinessEntity entity : getEntities(BusinessEntityId.Role))
            {
                // The entity value is trimmed before it is used as the lookup key.
                String roleId = entity.value.get().trim();
                UserRole role = CurrentSession.get().fetchByPK(UserRole.class, roleId);
                // Role ids with no matching row are logged and skipped, so the list can be shorter
                // than the Role entities.
                if (role != null)
                {
                    list.add(role);
                }
                else
                {
                    logger.warn("role {} not found", roleId);
                }
            }
        }
    };

    public final transient LazyIndexedProperty<BatchType> batchTypes= new LazyIndexedProperty<BatchType>() {
        private static final long serialVersionUID = -6849478446839516029L;

        public void init(List<BatchType> list)
        {
            for (BusinessEntity entity : getEntities(BusinessEntityId.BatchType))
            {
                String batchTypeId = entity.value.get().trim();
                // As with roles, unknown batch type ids are logged and skipped instead of failing
                // the load.
                BatchType batchType = CurrentSession.get().fetchByPK(BatchType.class, batchTypeId);
                if (batchType != null)
                {
                    list.add(batchType);
                }
                else
                {
                    logger.warn("batchType {} not found", batchTypeId);
                }
            }
        }
    };

    public final transient LazyIndexedProperty<Company> allowedCompanies = new LazyIndexedProperty<Company>()
    {
        private static final long serialVersionUID = -4961197847436288685L;

        // Gives the distinct companies of the allowed locations' divisions.
        public List<Company> init()
        {
            Set<Company> set = SetX.create();
            for (Location loc : allowedLocations)
            {
                // allowedLocations normally filters these out already; the warning covers a list
                // put in through setAllowedLocations.
                if (loc.division.get() == null)
                {
                    logger.warn("Division was null for location: {}", loc.getVisualId());
                }
                else
                {
                    set.add(loc.division.get().company.get());
                }
            }
            return new ArrayList<Company>(set);
        }
    };

    public final transient LazyIndexedProperty<Division> allowedDivisions = new LazyIndexedProperty<Division>()
    {
        private static final long serialVersionUID = -4961197847436288685L;

        public List<Division> init()
        {
            // Distinct divisions of the allowed locations; this relies on allowedLocations having
            // dropped locations without a division.
            Set<Division> set = SetX.create();
            for (Location loc : allowedLocations)
            {
                set.add(loc.division.get());
            }
            return new ArrayList<Division>(set);
        }

    };


    /**
     * Gets the user's Business Entities of the given entity type
     *
     * @param entityId an enum that identifies the entity type to get
     * @return Set of the user's Business Entities
     */
    public Set<BusinessEntity> getEntities(BusinessEntityId entityId)
    {
        // Entity ids are trimmed before comparison against the enum's database id. A new set is
        // built on each call, and it is empty when nothing matches.
        String id = entityId.getDatabaseId();
        Set<BusinessEntity> entities = SetX.create();
        for (BusinessEntity businessEntity : businessEntities)
        {
            if ((businessEntity.entityId.get()).trim().equals(id))
            {
                entities.add(businessEntity);
            }
        }
        return entities;
    }

    public boolean hasRole(UserRole role)
    {
        return roles.contains(role);
    }

    public boolean isCoder()
    {
        return roles.contains(UserRole.Coder.get());
    }

    public boolean isCodingManager()
    {
        return roles.contains(UserRole.CodingManager.get());
    }

    /**
     * Filters allowedDivisions to those of the given company and returns them sorted by name.
     */
    public List<Division> getAuthorizedDivisions(Company company)
    {
        Set<Division> divisions = SetX.create();
        for (Division division : allowedDivisions)
        {
            if (division.company.get().equals(company))
            {
                divisions.add(division);
            }
        }
        List<Division> list = ListX.create(divisions);
        return CollectionX.sort(list, BeanComparator.create(Division.Meta.name));
    }

    /**
     * Only company-level authorizations count, including those inherited from the group. The
     * result is deduplicated and sorted by company id.
     */
    public List<Company> getExplicitlyAuthorizedCompanies()
    {
        Set<Company> companies = SetX.create();
        for (Authorization auth : authorizations)
        {
            if (auth.isCompanyLevel())
            {
                companies.add(auth.getCompany());
            }
        }
        List<Company> companyList = ListX.create(companies);
        return CollectionX.sort(companyList, BeanComparator.create(Company.Meta.id));
    }

    /**
     * Computed on the first call and then returned as is, so later changes to authorizations are
     * not seen until setExplicitCompanyIds(null) is called.
     */
    public Set<String> getExplicitlyAuthorizedCompanyIds()
    {
        return _explicitCompanyIds == null  ?  (_explicitCompanyIds = initExplicitCompanyIds())  :  _explicitCompanyIds;
    }

    private Set<String> initExplicitCompanyIds()
    {
        Set<String> companyIds = SetX.create();
        for (Authorization auth : authorizations)
        {
            if (auth.isCompanyLevel())
            {
                // Ids are trimmed, so padded and unpadded forms of the same id give one entry.
                companyIds.add(auth.getCompany().id.get().trim());
            }
        }
        return companyIds;
    }

    /**
     * Each reset makes the next read rebuild that value from the current entities.
     */
    public void resetLazies()
    {
        allowedLocations.reset();
        authorizations.reset();
        cdlEntities.reset();
        cdlAuthenticator.reset();
        roles.reset();
        batchTypes.reset();
        allowedCompanies.reset();
        allowedDivisions.reset();
    }

    /**
     * A division-level authorization adds its own division, and a company-level one adds every
     * division of that company. Other authorizations add nothing. The result is sorted by division
     * id.
     */
    public List<Division> getExplicitlyAuthorizedDivisions()
    {
        Set<Division> divisions = SetX.create();
        for (Authorization auth : authorizations)
        {
            if (auth.isDivisionLevel())
            {
                divisions.add(auth.getDivision());
            }
            else if (auth.isCompanyLevel())
            {
                divisions.addAll(auth.getCompany().divisions.get());
            }
        }
        List<Division> divisionList = ListX.create(divisions);
        return CollectionX.sort(divisionList, BeanComparator.create(Division.Meta.id));
    }

    /**
     * Returns only active locations of the given division, sorted by name; locations with no
     * division are logged and skipped.
     */
    public List<Location> getAuthorizedLocations(Division division)
    {
        Set<Location> locations = SetX.create();
        for (Location location : allowedLocations)
        {
            if (location.division.get() == null)
            {
                logger.warn("Division was null for location: {}", location.getVisualId());
            }
            else if (!location.isInactive() && location.division.get().equals(division))
            {
                locations.add(location);
            }
        }
        // A fresh Location supplies the name property used as the sort key.
        Location meta = new Location();
        List<Location> locationList = ListX.create(locations);
        return CollectionX.sort(locationList, BeanComparator.create(meta.name));
    }

    /**
     * Created once per User and reused; the authenticator reads this user's lazy properties each
     * time, so resetting them is enough to refresh it.
     */
    public Authenticator getAuthenticator()
    {
        if (_authenticator == null)
        {
            _authenticator = new UserAuthenticator(this);
        }
        return _authenticator;
    }

    /**
     * True when the user holds any one of Administrator, CodingManager or DataEntryManager.
     */
    public boolean isManager()
    {
        return roles.contains(UserRole.Administrator.get()) ||
                roles.contains(UserRole.CodingManager.get()) ||
                roles.contains(UserRole.DataEntryManager.get());
    }

    @Override
    public String toString()
    {
        return loginName.get().trim() + " - " + description.get().trim();
    }

    /**
     * Reading the size forces cdlEntities to load if it has not loaded yet.
     */
    public boolean hasCDLSecurity()
    {
        return cdlEntities.size() > 0;
    }

    /**
     * True whenever there are no CDL entities, even when the user has no CDP entities either.
     */
    public boolean hasPracticeCodeSecurity()
    {
        return !hasCDLSecurity();
    }

    @Override
    public String getVisualId()
    {
        return description.get();
    }

    public boolean isAdministrator()
    {
        return roles.contains(UserRole.Administrator.get());
    }

    /**
     * Uses the same Administrator check as isAdministrator.
     */
    public boolean canCancelBatchesAndVisits()
    {
        return roles.contains(UserRole.Administrator.get());
    }

    public boolean canAccessAllInfoEdgeUsers() {
        return roles.contains(UserRole.AccessAllInfoEdgeUsers.get());
    }

    public User()
    {
        BeanContainer.bind(this);
    }

    /**
     * The properties are set before the bean is bound.
     */
    public User(String login, String userId)
    {
        this.loginName.set(login);
        this.id.set(userId);
        BeanContainer.bind(this);
    }

    /**
     * The login is lowercased before matching U0USER. A null login returns null without querying,
     * and only the first matching row is used.
     */
    public static User fetchByLogin(String login)
    {
        if (login != null)
        {
            return fetch("U0USER = ?", login.toLowerCase());
        }
        return null;
    }

    /**
     * Tries the value as a login first, then the same string as the primary key.
     */
    public static User fetchByLoginOrId(String loginOrId)
    {
        User user = fetchByLogin(loginOrId);
        if (user == null)
        {
            user = fetchByPk(loginOrId);
        }
        return user;
    }

    /**
     * The set of IFS file task names granted to the user and the user's group
     */
    public Set<String> getIfsFileRoles()
    {
        // On the first call this loads both task tables and adds the group's roles, recursing
        // through the group chain. It then caches the combined set and returns that same set on
        // later calls.
        if (_ifsFileRoles == null)
        {
            Set<String> rolesAndGroupRoles = initIfsFileRoles();
            // add any roles from the user's group
            if (group.get() != null)
            {
                rolesAndGroupRoles.addAll(group.get().getIfsFileRoles());
            }
            _ifsFileRoles = rolesAndGroupRoles;
        }
        return _ifsFileRoles;
    }

    private Set<String> initIfsFileRoles()
    {
        Set<String> set = SetX.create();
        // Both tables are queried by the user's id and merged. Trimming after the merge collapses
        // "X " and "X" into one entry.
        set.addAll(new QueryForString("select u2task from ehusac where u2intn = ?", null, id.get()).getResults());
        set.addAll(new QueryForString("select tstask from ehtsec where tsintn = ?", null, id.get()).getResults());
        Set<String> result = SetX.create();
        for (String s : set)
        {
            result.add(s.trim());
        }
        return result;
    }

    public boolean canDoDataEntry()
    {
        return roles.contains(UserRole.DataEntryUser.get()) || roles.contains(UserRole.DataEntryManager.get());
    }

    /**
     * A list of all users that are colleagues of yours
     */
    public List<User> getColleagues()
    {
        // Loads every user and tests each one, so the cost grows with the total number of users.
        List<User> us = ListX.create();
        for (User u : selectAll())
        {
            if (isColleague(u))
            {
                us.add(u);
            }
        }
        return us;
    }

    public static User fetch(String sql, Object... params)
    {
        // Returns the first row the query yields.
        return ListX.getFirst(select(sql, params));
    }

    public static User fetchByPk(String loginOrId)
    {
        return CurrentSession.get().fetchByPK(User.class, loginOrId);
    }

    public static Query<User> select(String sql, Object... params)
    {
        return CurrentSession.get().select(User.class, sql, params);
    }

    public static List<User> selectAll()
    {
        // Goes through the injected ScanningDao rather than the current session.
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(User.class);
    }

    /**
     * @return true if you have an entity matching one of theirs
     */
    public boolean isColleague(User u)
    {
        User a = this;
        User b = u;
        // A user is never its own colleague, which is decided by comparing ids.
        if (a.id.get().equals(b.id.get()))
        {
            return false;
        }
        // The user with fewer CDL entities is iterated, and each entity is checked against the
        // other user's authenticator. For example, with 5 entities here and 2 on u, u's 2 entities
        // are tested with this user's isAuthorizedTo.
        if (a.cdlEntities.size() > b.cdlEntities.size())
        {
            a = u;
            b = this;
        }
        for (CDLEntity t : a.cdlEntities.get())
        {
            if (b.isAuthorizedTo(t))
            {
                return true;
            }
        }
        return false;
    }


    public boolean isAuthorizedTo(CDLEntity entity)
    {
        // Delegates to the lazily built cdlAuthenticator, so the first call may load cdlEntities
        // and practiceCodeSecurity.
        return cdlAuthenticator.get().isAuthorizationMatch(entity, false);
    }


    /**
     * Scans every user, as getColleagues does, and keeps those authorized to the given entity.
     */
    public static List<User> getUsers(CDLEntity cdlEntity)
    {
        List<User> users = ListX.create();
        for (User u : selectAll())
        {
            if (u.isAuthorizedTo(cdlEntity))
            {
                users.add(u);
            }
        }
        return users;
    }


    /**
     * Property descriptors are looked up by name string, so each string here has to follow the
     * property it names.
     */
    public static final BeanContext $BeanContext =
            BeanContainer.get().getContext(User.class);

    public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
    public static final IPropertyContext $id = $BeanContext.getProperty("id");
    public static final IPropertyContext $loginName = $BeanContext.getProperty("loginName");
    public static final IPropertyContext $description = $BeanContext.getProperty("description");
    public static final IPropertyContext $group = $BeanContext.getProperty("group");
    public static final IPropertyContext $email = $BeanContext.getProperty("email");
    public static final IPropertyContext $businessEntities = $BeanContext.getProperty("businessEntities");
    public static final IPropertyContext $allowedLocations = $BeanContext.getProperty("allowedLocations");
    public static final IPropertyContext $practiceCodeSecurity = $BeanContext.getProperty("practiceCodeSecurity");
    public static final IPropertyContext $authorizations = $BeanContext.getProperty("authorizations");
    public static final IPropertyContext $cdlEntities = $BeanContext.getProperty("cdlEntities");
    public static final IPropertyContext $cdlAuthenticator = $BeanContext.getProperty("cdlAuthenticator");
    public static final IPropertyContext $roles = $BeanContext.getProperty("roles");
    public static final IPropertyContext $batchTypes = $BeanContext.getProperty("batchTypes");
    public static final IPropertyContext $allowedCompanies = $BeanContext.getProperty("allowedCompanies");
    public static final IPropertyContext $allowedDivisions = $BeanContext.getProperty("allowedDivisions");

    /**
     * The accessors below read and write the same property objects, so a value set through either
     * path is seen by both.
     */
    public String getId()
    {
        return this.id.get();
    }

    public void setId(String value)
    {
        this.id.set(value);
    }

    public String getLoginName()
    {
        return this.loginName.get();
    }

    public void setLoginName(String value)
    {
        this.loginName.set(value);
    }

    public String getDescription()
    {
        return this.description.get();
    }

    public void setDescription(String value)
    {
        this.description.set(value);
    }

    public User getGroup()
    {
        return this.group.get();
    }

    public void setGroup(User value)
    {
        this.group.set(value);
    }

    public String getEmail()
    {
        return this.email.get();
    }

    public void setEmail(String value)
    {
        this.email.set(value);
    }

    public List<BusinessEntity> getBusinessEntities()
    {
        return this.businessEntities.get();
    }

    public void setBusinessEntities(List<BusinessEntity> value)
    {
        this.businessEntities.set(value);
    }

    /**
     * Replaces the instance that getAuthenticator caches and returns.
     */
    public void setAuthenticator(UserAuthenticator value)
    {
        this._authenticator = value;
    }

    public void setIfsFileRoles(Set<String> value)
    {
        this._ifsFileRoles = value;
    }

    /**
     * Returns the raw cache, which may be null, unlike getExplicitlyAuthorizedCompanyIds.
     */
    public Set<String> getExplicitCompanyIds()
    {
        return this._explicitCompanyIds;
    }

    public void setExplicitCompanyIds(Set<String> value)
    {
        this._explicitCompanyIds = value;
    }

    public List<Location> getAllowedLocations()
    {
        return this.allowedLocations.get();
    }

    /**
     * A list set here skips the division filter in allowedLocations' init.
     */
    public void setAllowedLocations(List<Location> value)
    {
        this.allowedLocations.set(value);
    }

    public PracticeCodeSecurity getPracticeCodeSecurity()
    {
        return this.practiceCodeSecurity.get();
    }

    public void setPracticeCodeSecurity(PracticeCodeSecurity value)
    {
        this.practiceCodeSecurity.set(value);
    }

    public List<Authorization> getAuthorizations()
    {
        return this.authorizations.get();
    }

    public void setAuthorizations(List<Authorization> value)
    {
        this.authorizations.set(value);
    }

    public List<CDLEntity> getCdlEntities()
    {
        return this.cdlEntities.get();
    }

    public void setCdlEntities(List<CDLEntity> value)
    {
        this.cdlEntities.set(value);
    }

    public CDLAuthenticator getCdlAuthenticator()
    {
        return this.cdlAuthenticator.get();
    }

    public void setCdlAuthenticator(CDLAuthenticator value)
    {
        this.cdlAuthenticator.set(value);
    }

    public List<UserRole> getRoles()
    {
        return this.roles.get();
    }

    public void setRoles(List<UserRole> value)
    {
        this.roles.set(value);
    }

    public List<BatchType> getBatchTypes()
    {
        return this.batchTypes.get();
    }

    public void setBatchTypes(List<BatchType> value)
    {
        this.batchTypes.set(value);
    }

    public List<Company> getAllowedCompanies()
    {
        return this.allowedCompanies.get();
    }

    public void setAllowedCompanies(List<Company> value)
    {
        this.allowedCompanies.set(value);
    }

    public List<Division> getAllowedDivisions()
    {
        return this.allowedDivisions.get();
    }

    public void setAllowedDivisions(List<Division> value)
    {
        this.allowedDivisions.set(value);
    }

    public InfoedgeQuota getInfoedgeQuota()
    {
        InfoedgeQuota quota = InfoedgeQuota.fetchByPk(id.get());
        if (quota == null)
        {
            // Falls back to the "*ALL" quota row when the user has none; if that is absent too a
            // default of 50 megabytes is set.
            quota = InfoedgeQuota.fetchByPk("*ALL");
        }
        if (quota == null)
        {
            // The default object is built fresh on every call and is not stored.
            quota = new InfoedgeQuota();
            quota.quotaInMegs.set(50);
        }
        return quota;
    }

    /**
     * Shared instance used as a property reference; building it runs the no-argument constructor
     * and binds it like any other User.
     */
    public static final User Meta = new User();
}
