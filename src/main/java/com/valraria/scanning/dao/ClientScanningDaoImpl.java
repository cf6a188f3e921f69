/*
 * Client-side scanning DAO that turns most data requests into an RPCAction handed to the injected
 * RPC client. The action's executeImpl body re-fetches beans by key, checks update or read rights
 * through the user context's authenticator, and calls ServerScanningDao or ScanningDao. Most write
 * methods capture only ids before building the action, so the body works on persistent copies
 * rather than on the client objects. Results that come back go into the client-side session cache
 * and, for initialDataLoad, into the data feeds. That snapshot is kept so resetSession can replay
 * it into a fresh session, while fetch, fetchProperty, selectAll and cached fetchBeanList hits are
 * answered locally without an RPC.
 */
package com.valraria.scanning.dao;

import ca.odell.glazedlists.EventList;

import com.valraria.client.tools.SessionIdProvider;
import com.valraria.client.tools.rpc.RPCAction;
import com.valraria.client.tools.rpc.RPCClientInterface;
import com.valraria.core.crypto.CryptoEngine;
import com.valraria.core.localcacheclient.ImageProvider;
import com.valraria.core.util.DeployEdgeProperties;
import com.valraria.core.virtualmanager.PatientDTO;
import com.valraria.core.virtualmanager.ReferralDTO;
import com.valraria.corp.BaseBusinessBean;
import com.valraria.corp.BatchType;
import com.valraria.corp.BusinessEntity;
import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.corp.Doctor;
import com.valraria.corp.DocumentType;
import com.valraria.corp.HasCDLEntity;
import com.valraria.corp.ISeries;
import com.valraria.corp.Location;
import com.valraria.corp.PatientFile;
import com.valraria.corp.ScanBatch;
import com.valraria.corp.ScannedImage;
import com.valraria.corp.SecurityToken;
import com.valraria.corp.SecurityTokenProperty;
import com.valraria.corp.User;
import com.valraria.corp.WorkflowNoteType;
import com.valraria.corp.beanprops.StickyObjects;
import com.valraria.corp.dto.CompanyCPTCodes;
import com.valraria.corp.dto.ScanBatchDTO;
import com.valraria.corp.orm.ClientSideSession;
import com.valraria.corp.rules.RuleManager;
import com.valraria.corp.rules.Stage;
import com.valraria.corp.rules.UserRole;
import com.valraria.scanning.app.client.GetImageResult;
import com.valraria.scanning.rpc.FlattenedBeanPropsObject;
import com.valraria.util.ForbiddenException;
import com.valraria.util.UserContext;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.java.dev.properties.Property;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.EntityPersister;
import net.java.dev.properties.jdbc.InternalSession;
import net.java.dev.properties.jdbc.Session;
import net.java.dev.properties.jdbc.SessionConfiguration;
import net.java.dev.properties.jdbc.SessionContextStrategy;
import net.java.dev.properties.jdbc.UpdateQuery;
import net.java.dev.properties.jdbc.handlers.ManyEntityHandler;
import net.java.dev.properties.jdbc.handlers.ManyToManyHandler;
import net.java.dev.properties.jdbc.handlers.TypeHandler;
import net.java.dev.properties.util.Utils;
import net.model3.bean.converters.ConverterAdapter;
import net.model3.chrono.DateTime;
import net.model3.collections.ListX;
import net.model3.collections.SetX;
import net.model3.guice.DependencyInjector;
import net.model3.lang.ClassX;
import net.model3.lang.ExceptionPropagator;
import net.model3.lang.ObjectX;
import net.model3.lang.StringX;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.servlet.HttpResponseException;
import net.model3.util.DateX;
import net.model3.util.StringJoiner;
import net.model3x.datafeed.DataFeedService;

/**
 * This class is the client Dao implementation. 
 * It always calls the server via rpc.
 * 
 */
@Singleton
public class ClientScanningDaoImpl extends AbstractScanningDao implements ClientScanningDao, Serializable {
	private static final Log logger = LogHelper.getLog();
	private static final long serialVersionUID = -8845463789855968935L;
	
	/**
	 * Names of the creation and last-change tracking properties, read from Stage but matched by
	 * name in update against every bean class, so any bean property with one of these names is
	 * never copied onto the persistent copy.
	 */
	private static final Set<String> _propertiesToNotUpdate = new HashSet<String>();
	static {
		_propertiesToNotUpdate.add(Stage.$creationDate.getName());
		_propertiesToNotUpdate.add(Stage.$creationUser.getName());
		_propertiesToNotUpdate.add(Stage.$creationTime.getName());
		_propertiesToNotUpdate.add(Stage.$lastChangeDate.getName());
		_propertiesToNotUpdate.add(Stage.$lastChangeUser.getName());
		_propertiesToNotUpdate.add(Stage.$lastChangeTime.getName());
	}
			
	/**
	 * Injected collaborators are transient, so serializing this DAO does not carry the RPC client,
	 * caches, crypto engine or session strategy with it.
	 */
	@Inject transient SessionIdProvider _sessionIdProvider;
	@Inject transient ImageProvider _localCacheProvider;
	@Inject transient UserContext _userContext;
	@Inject transient DataFeedService _dataFeedService;
	@Inject transient SessionContextStrategy _sessionContextStrategy;
	@Inject transient RPCClientInterface _client;
	@Inject transient DeployEdgeProperties _deployProperties;
	@Inject transient CryptoEngine _cryptoEngine;
	
	

	
	/** Constructor for use only by Guice during injection.  Do not "new" one of these yourself. */
	@Inject protected ClientScanningDaoImpl() {}
	
	
	/**
	 * Snapshot returned by the last initialDataLoad, kept so resetSession can refill a new session
	 * and the data feeds without another RPC; while it is null processInitialDataLoad does
	 * nothing.
	 */
	transient InitialDataLoad _initialDataLoad;

	/**
	 * Lazily cached answer of useImageEncryption; null means the deploy properties have not been
	 * read yet.
	 */
	transient Boolean _useEncryption;
	
	/**
	 * Sends only the batch id, stage id and user id; the action re-fetches all three by key,
	 * checks the caller may update the batch and then asks the server DAO to finish scanning. A
	 * null user travels as a null id and stays null inside the action, while the action name shows
	 * the word null.
	 */
	@SuppressWarnings("serial")
	public void finishScanning(final ScanBatch batch, final Stage stage, final User user){
		final long batchId = batch.id.get();
		final String userId = (user!=null)? user.id.get():null;
		final String stageId = stage.id.get();
		final String loginName = (user!=null) ? user.getLoginName() : "null";
		executeAction(new RPCAction("finishScanning/"+batch.getId()+"/"+stage.getId()+"/"+loginName) {
			private static final long serialVersionUID = 3265247505161337353L;

			@Override
			public Void executeImpl() {
				Stage stage = Stage.fetchByPk(stageId);
				User user = null;
				if (userId != null){
					user = User.fetchByPk(userId);
				}
				ScanBatch b = CurrentSession.get().fetchByPK(ScanBatch.class, batchId);
				// Rights are checked on the fetched persistent batch, not on the client object,
				// before any change is made.
				validateForUpdate(b);
				ServerScanningDao.Impl.get().finishScanning(b, stage, user);
				return null;
			}
		});
	}	
	
	
	/**
	 * Changes the stage on the server first and then mirrors it locally: the client file gets
	 * updateStage with the requested stage, and its batch's stage is set to the stage the server
	 * returned, which need not be the one asked for. A null user is sent as an empty id string.
	 */
	@SuppressWarnings("serial")
	public Stage updateStage(final PatientFile file, final Stage stage, final User user) {
		final long visitId = file.id.get();
		final String stageId = stage.id.get();
		final String userId = (user != null) ? user.id.get() : "";
		Stage newStage = executeAction(new RPCAction("updateStage/" + file.getId() + "/" + stage.getId() + "/" + userId) {
			private static final long serialVersionUID = -4396646540212100256L;

			@Override
			public Stage executeImpl() {
				Stage stage = Stage.fetchByPk(stageId);
				User user = User.fetchByPk(userId);
				PatientFile file = CurrentSession.get().fetchByPK(PatientFile.class, visitId);
				validateForUpdate(file);
				Stage newStage = ServerScanningDao.Impl.get().updateStage(file, stage, user);
				return newStage;
			}
		});

		// Local copies are only touched after the RPC returns, so an exception from the server
		// call leaves the client beans unchanged.
		file.updateStage(stage, user);
		file.batch.get().stage.set(newStage);
		return newStage;		
	}

	
	/**
	 * Single path for every RPC in this class; the unchecked generic return lets each caller take
	 * its action's result type without a cast, so a caller expecting the wrong type fails with
	 * ClassCastException at the assignment.
	 */
	protected <T> T executeAction(RPCAction action) {
		return getRPCClient().execute(action);
	}

	
	
	/**
	 * Reads image data through the local cache provider, using the current session id and the
	 * image's batch id, image id and version. An HTTP 440 response is turned into a result holding
	 * that status code and no data, so callers can test the code instead of catching; any other
	 * HTTP error is rethrown.
	 */
	public GetImageResult getImageData(ScannedImage image) {
		GetImageResult result = null;
		try {
			result = _localCacheProvider.getImageData(_sessionIdProvider.get(), image.getBatch().id.get(), image.getId(), image.getVersion());
		} catch (HttpResponseException e) {
			if (e.getResponseStatusCode() == 440) {
				result = new GetImageResult(e.getResponseStatusCode(),null);
			} else {
				throw e;
			}
		}
		return result;
	}

	/**
	 * Answered from the data feed service rather than by RPC; processInitialDataLoad is what fills
	 * these feeds.
	 */
	public <T> EventList<T> selectAll(Class<T> c) {
		return _dataFeedService.getDataFeed(c,true);
	}

	/**
	 * A full server-side load is allowed only for seven lookup types: document types, user roles,
	 * batch types, stages, workflow note types, ISeries and Database. Any other class makes the
	 * action throw.
	 */
	@SuppressWarnings("serial")
	public <T extends BaseBusinessBean> List<T> selectAllImpl(final Class<T> clazz) {
		return executeAction(new RPCAction("selectAll(" + ClassX.getShortName(clazz)+")"  ) {
			private static final long serialVersionUID = 6875960855957395314L;

			public Object executeImpl() {
				if (clazz.equals(DocumentType.class) 
						|| clazz.equals(UserRole.class) 
						|| clazz.equals(BatchType.class) 
						|| clazz.equals(Stage.class)
						|| clazz.equals(WorkflowNoteType.class) 
						|| clazz.equals(ISeries.class) 
						|| clazz.equals(Database.class)) {
					return ServerScanningDao.Impl.get().selectAll(clazz);
				} else {
					throw new RuntimeException("type " + clazz + " not supported");
				}
			}
		});
	}

	/**
	 * Delegates straight to the current session instead of building an RPC action.
	 */
	@Override
	public <T> T fetch(Class<T> c, Object ... keys) {
		return CurrentSession.get().fetchByPK(c,keys);
	}

	/**
	 * This method is <b>NOT</b> part of the interface, meant only for internal use.
	 */
	@SuppressWarnings("unchecked")
	public <T extends BaseBusinessBean> T fetchBean(Class<T> c, Object ... keys) {
		// A single blank string key counts as no key, so null is returned without any RPC call.
		if ( keys.length == 1 && keys[0] instanceof String && StringX.isBlank((String) keys[0]) ) {
			return null;
		}
		List<T> beans = fetchBeanImpl(c,false,keys);
		// Exactly one result is expected: none gives null, and more than one throws.
		if ( beans == null || beans.isEmpty() ) {
			return null;
		} else if ( beans.size() == 1 ) {
			return beans.get(0);
		} else {
			throw new RuntimeException("too many results found");
		}
	}
	
	/**
	 * This method is <b>NOT</b> part of the interface, meant only for internal use.
	 */
	@SuppressWarnings("serial")
	public <T extends BaseBusinessBean> List<T> fetchBeanImpl(final Class c, final boolean fetchChildren, final Object ... keys) {
		// Returns the bean as a FlattenedBeanPropsObject, followed, when fetchChildren is true, by
		// one flattened object for each bean reachable through its properties.
		return (List<T>) executeAction(new RPCAction("fetchBean(" + ClassX.getShortName(c)+", "+fetchChildren+", [" + new StringJoiner(keys,",")+ "] )") {
			private static final long serialVersionUID = -7405556252527009122L;

			public List<FlattenedBeanPropsObject> executeImpl() {
				BaseBusinessBean obj = (BaseBusinessBean)ServerScanningDao.Impl.get().fetch(c,keys);
				// A missing bean gives null rather than an empty list, which fetchBean treats the
				// same as no result.
				if ( obj == null ) return null;
				List<FlattenedBeanPropsObject> results = ListX.create();
				FlattenedBeanPropsObject fbpo = new FlattenedBeanPropsObject(obj,getSessionConfiguration());
				results.add(fbpo);
				if ( fetchChildren ) {
					// IdentityHashMap keys children by object identity, so two distinct but equal
					// beans are both kept. The containsKey check stops the walk from looping
					// forever on cycles between beans.
					IdentityHashMap<BaseBusinessBean,FlattenedBeanPropsObject> map = new IdentityHashMap<BaseBusinessBean,FlattenedBeanPropsObject>();
					fetchChildren(map,obj);
					results.addAll(map.values());
				}

				return results;
			}

			// Depth-first walk over each property context the bean's persister lists; each child
			// bean not yet in the map is flattened first and then walked in turn, so a child
			// reached by several paths is flattened once.
			@SuppressWarnings("unchecked")
			void fetchChildren(IdentityHashMap<BaseBusinessBean,FlattenedBeanPropsObject> map, BaseBusinessBean bean) {
				EntityPersister persister = getSessionConfiguration().getPersister(bean.getClass());
				for (IPropertyContext<?> pc : (List<IPropertyContext<?>>) persister.getPropertyContexts()) {
					Property<? extends BaseBusinessBean> sp = (Property<? extends BaseBusinessBean>) pc.getProperty(bean);
					for (BaseBusinessBean child : Utils.getPropertyAsCollection(sp)) {
						if ( !map.containsKey(child) ) {
							map.put(child,new FlattenedBeanPropsObject(child,getSessionConfiguration()));
							fetchChildren(map,child);
						}
					}
				}

			}
		});
	}



	/**
	 * Copies the writable, non-transient properties of the given bean onto its persistent copy,
	 * leaving the tracking fields (creation/last change date, user, time) untouched.
	 */
	@SuppressWarnings("serial")
	public void update(final BaseBusinessBean bean) {
		// Logged once on the caller side before the RPC and again inside the action.
		logger.debug("updating {}",beanToDatabaseValueString(bean));
		executeAction(new RPCAction("update/" + beanKeysToPath(bean)) {
			private static final long serialVersionUID = 3265247505161337353L;

			public Void executeImpl() {
				logger.debug("updating {}",beanToDatabaseValueString(bean));
				Session session = CurrentSession.get();
				Object [] keys = bean.getPrimaryKey();
				// The persistent copy is fetched with the client bean's primary key, and update
				// rights are checked on it before any property is copied.
				BaseBusinessBean persistentBean = session.fetchByPK(bean.getClass(),keys);
				logger.debug("resolved bean - {}",beanToDatabaseValueString(persistentBean));
				validateForUpdate(persistentBean);
				SessionConfiguration sessionConfiguration = DependencyInjector.getInstance(SessionConfiguration.class);
				EntityPersister<? extends BaseBusinessBean> persister = sessionConfiguration.getPersister(bean.getClass());
				BeanContainer bc = BeanContainer.get();
				// Only writable, non-transient properties outside the tracking set are copied.
				// Collection properties handled by ManyEntityHandler or ManyToManyHandler are left
				// as they are, so collection contents are not changed through update.
				for (IPropertyContext pc : bc.getContext(bean).getProperties()) {
					if ( !pc.isTransient() && pc.isWritable()) {
						if ( !_propertiesToNotUpdate.contains(pc.getName())) {
							TypeHandler typeHandler = persister.getTypeHandler(pc);
							if ( !(typeHandler instanceof ManyEntityHandler) && !(typeHandler instanceof ManyToManyHandler)) {
								Object newValue = pc.getValue(bean);
								pc.setValue(persistentBean,newValue);
							}
						}
					}
				}
				// A single session update writes the merged persistent bean once all properties
				// are copied.
				session.update(persistentBean);
				return null;
			}
		});
		 
	}

	@SuppressWarnings("serial")
	public <T extends BaseBusinessBean<T>> void delete(final Class<T> c, final Object... keys) {
		logger.debug("deleting {} - {}",c.getName(),beanToDatabaseValueString(keys));
		// The class travels by name and the keys are joined with colons; inside the action the
		// class is reloaded and the keys split back, so the server always receives String keys.
		// Example: keys 42 and 7 travel as "42:7" and arrive as "42" and "7".
		final String classname = c.getName();
		final String keys2 = StringX.join(keys,":");
		executeAction(new RPCAction("delete/" + ClassX.getShortName(c) + "/" + StringX.join(keys,"/")) {
			private static final long serialVersionUID = 3265247505161337353L;

			public Void executeImpl() {
				Class c = ClassX.load(classname);
				String [] keys = keys2.split(":");
				logger.debug("deleting {} - {}",c.getName(),beanToDatabaseValueString(keys));
				// The bean is fetched only so update rights can be checked; the deletion itself
				// goes through the server DAO by class and keys.
				BaseBusinessBean bean = (BaseBusinessBean) ServerScanningDao.Impl.get().fetch(c,keys);
				validateForUpdate(bean);
				ServerScanningDao.Impl.get().delete(c,keys);
				return null;
			}
		});
	}

	public RPCClientInterface getRPCClient() {
		return _client;
	}

	@SuppressWarnings("serial")
	public CompanyCPTCodes getCPTCodesForCompany(final String companyId, final DateX lastUpdate) {
		// The action name carries no arguments; companyId and lastUpdate are captured by the
		// action and passed through unchanged.
		return executeAction(new RPCAction("getCPTCodesForCompany" ){
			private static final long serialVersionUID = 8219569857153013548L;

			public CompanyCPTCodes executeImpl() {
				return ScanningDao.Impl.get().getCPTCodesForCompany(companyId,lastUpdate);
			}
		});
	}

	@SuppressWarnings("serial")
	public void insert(final BaseBusinessBean bean) {
		logger.debug("inserting {}",beanToDatabaseValueString(bean));
		executeAction(new RPCAction("insert/"+beanKeysToPath(bean)) {
			private static final long serialVersionUID = 3265247505161337353L;

			public Void executeImpl() {
				logger.debug("inserting {}",beanToDatabaseValueString(bean));
				try {
					// Builds a fresh instance through the no-argument constructor and copies every
					// persisted property onto it from the incoming bean, so the server inserts an
					// object it created itself. Update rights are checked on that copy, and any
					// failure is wrapped in a RuntimeException.
					BaseBusinessBean clone = (BaseBusinessBean) bean.getClass().newInstance();
					SessionConfiguration sessionConfiguration = getSessionConfiguration();
					EntityPersister<?> p = sessionConfiguration.getPersister(bean.getClass());
					for (TypeHandler<?> hdlr : p.getTypeHandlers()) {
						IPropertyContext pc = hdlr.getPropertyContext();
						Object value = pc.getValue(bean);
						pc.setValue(clone, value);
					}
					
					validateForUpdate(clone);
					
					ServerScanningDao.Impl.get().insert(clone);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return null;
				
			}
		});
	}

	@SuppressWarnings("serial")
	public long nextControlNumber(final Class<?> clazz) {
		return executeAction(new RPCAction("nextControlNumber( "+ClassX.getShortName(clazz)+" )") {
			private static final long serialVersionUID = -2564410484125513470L;

			public Long executeImpl() {
				return ServerScanningDao.Impl.get().nextControlNumber(clazz);
			}
			
		});
	}

	/**
	 * Resolves the user context through the injector on each call instead of using the transient
	 * injected field, then lets the authenticator reject the change by throwing.
	 */
	void validateForUpdate(BaseBusinessBean bb) {
		DependencyInjector.getInstance(UserContext.class).getAuthenticator().validateForUpdate(bb);                                                                                                                                                             
	}


	/**
	 * Lazy property loading is handed to the session, which must be a ClientSideSession or the
	 * cast fails.
	 */
	@Override
	public Object fetchProperty(RProperty<?> property) {
		return ((ClientSideSession)CurrentSession.get()).fetchProperty(property);
	}

	/**
	 * Sends the owner's class, primary key and property name instead of the property itself; the
	 * action re-fetches the owner on the server and reads that property through its bean context.
	 */
	@SuppressWarnings("serial")
	public Object fetchPropertyImpl(final RProperty<?> property) {
		final Class c = property.getParent().getClass();
		final Object [] keys = ((BaseBusinessBean) property.getParent()).getPrimaryKey();
		final String propertyName = property.getContext().getName();
		return executeAction(new RPCAction("fetchProperty(" + ClassX.getShortName(property.getParent().getClass())+"."+propertyName+", [" + new StringJoiner(keys,",")+ "] )") {
			private static final long serialVersionUID = 6875960855957395314L;

			@Override
			public Object executeImpl() {
				BaseBusinessBean obj = (BaseBusinessBean)ServerScanningDao.Impl.get().fetch(c,keys);
                return BeanContainer.get().getContext(obj).getProperty(propertyName).getValue(obj);				
			}
		});

	}

	@Override
	@SuppressWarnings("serial")
	public void doHeartbeat() {
		// The action does no work, so the RPC round trip is the call's only effect.
		executeAction(new RPCAction("doHeartbeat()") {
			private static final long serialVersionUID = 3265247505161337353L;

			@Override
			public Void executeImpl() {
				return null;
			}
		});
		
	}
	
	/**
	 * Classes marked sticky are the ones initialDataLoad loads in full; subclasses may supply a
	 * different set.
	 */
	protected Set<Class<?>> getInitialDataLoadClasses() {
		return ObjectX.magicast(StickyObjects.getStickyClasses());
	}

	@Override
	@SuppressWarnings("serial")
	public void initialDataLoad() {
		// Runs one RPC that returns the user, their colleagues and the lookup lists they may see,
		// stores the result in _initialDataLoad, and then applies it locally.
		_initialDataLoad = executeAction(new RPCAction("initialDataLoad") {
			private static final long serialVersionUID = 162576918842371927L;

			@Override
			public InitialDataLoad executeImpl() {
				User user = DependencyInjector.getInstance(UserContext.class).getUser();
		
				InitialDataLoad retval = new InitialDataLoad();
				retval._user = user;
				
				List<User> colleagues = user.getColleagues();
				// The user is added to the colleague list, so the user list and the business
				// entity list include the user's own entries.
				colleagues.add(user);
	
				Set<Class<?>> classes = getInitialDataLoadClasses();
				// Explicit entries go in first, so the sticky-class loop below skips them instead
				// of replacing them with a full selectAll. For example, if Company is sticky it
				// still holds only the user's allowed companies.
				retval._selectAlls.put(BusinessEntity.class,getBusinessEntities(colleagues));
				retval._selectAlls.put(Company.class,user.allowedCompanies.get());
				retval._selectAlls.put(Division.class,user.allowedDivisions.get());
				retval._selectAlls.put(Location.class,user.allowedLocations.get());
				retval._selectAlls.put(Doctor.class,getDoctors());
				retval._selectAlls.put(User.class,colleagues);
			
				for ( Class clazz : classes ) {
					if ( !retval._selectAlls.containsKey(clazz) ) {
						List<? extends BaseBusinessBean> listOfClazz = CurrentSession.get().selectAll(clazz);
						retval._selectAlls.put(clazz,listOfClazz);
					}
				}	
				return retval;
			}	
			
			// Doctors of each allowed division are appended in turn, so a doctor in two divisions
			// appears twice.
			List<Doctor> getDoctors() {
				List<Doctor> list = ListX.create();
				UserContext userContext = DependencyInjector.getInstance(UserContext.class);
				for (Division d : userContext.getUser().allowedDivisions) {
					list.addAll(d.doctors.get());
				}
				return list;
			}
			
			List<BusinessEntity> getBusinessEntities(List<User> colleagues) {
				List<BusinessEntity> businessEntities = ListX.create();
				for (User u : colleagues) {
					businessEntities.addAll(u.businessEntities.get());
				}
				return businessEntities;
			}
		});
		processInitialDataLoad();
	}

	@Override
	public void resetSession() {
		// Closes the current session only if one already exists, without creating one, then
		// replays the stored snapshot into whatever session CurrentSession.get supplies next.
		Session session = _sessionContextStrategy.currentSession(false);
		if ( session != null ) _sessionContextStrategy.close(session);
		processInitialDataLoad();
	}
	
	private void processInitialDataLoad() {
		// Sets the authenticator from the loaded user, replaces each data feed's contents with its
		// loaded list, and then adds the same objects to the client-side session cache.
		if ( _initialDataLoad != null ) {
			InitialDataLoad my = _initialDataLoad;
			_userContext.setAuthenticator(my._user.getAuthenticator());
			logger.info("user is {}",my._user);
			ClientSideSession session = (ClientSideSession) CurrentSession.get();			
		
			for ( Map.Entry<Class<?>,List<?>> entry : my._selectAlls.entrySet()) {
				Class<?> clazz = entry.getKey();
				EventList dataFeed = _dataFeedService.getDataFeed(clazz,true);
				// Clearing before adding makes a repeated call replace a feed's contents instead
				// of appending duplicates.
				dataFeed.clear();
				dataFeed.addAll(entry.getValue());			
			}  	   
		
			for ( Map.Entry<Class<?>,List<?>> entry : my._selectAlls.entrySet()) {
				addObjectsToSession(entry.getValue(), entry.getKey().toString());
			}			
		}
	}

	
	@Override
	public void cancelScanBatch(ScanBatch batch) {
		// Marks the batch and each of its patient files Canceled, updating each bean, and commits
		// the current session once after all the updates.
		batch.setStage(Stage.Canceled.get());
		batch.update();
		List<PatientFile> files = batch.getPatientFiles();
		if ( files != null ) {
			for (PatientFile file : files ) {
				file.setStage(Stage.Canceled.get());
				file.update();
			}
		}
		CurrentSession.get().commit();
	}

	
	
	
	/**
	 * Carries a loaded batch and the list of objects to cache with it; the batch is also the first
	 * entry of _objects.
	 */
	public static class ScanBatchLoader implements Serializable {
		private static final long serialVersionUID = 7571186514288725988L;
		ScanBatch _batch;
		List<Object> _objects;
	}

	@Override
	@SuppressWarnings("serial")
	public ScanBatch loadScanBatch(final long scanBatchId, final long patientFileId) {
		ScanBatchLoader loader = executeAction(new RPCAction("loadScanBatch-"+scanBatchId+"-"+patientFileId) {
			private static final long serialVersionUID = -6873514421303426746L;

			@Override
			public ScanBatchLoader executeImpl() {
				ScanBatchLoader loader = new ScanBatchLoader();
				ScanBatch batch = null;
				// Zero means the id was not given. The batch is looked up by its own id first and,
				// if it was not given or not found, through the patient file's batch.
				if (scanBatchId != 0) {
					batch = ScanBatch.fetchByPk(scanBatchId);
				}
				if (batch == null && patientFileId != 0) {
					batch = PatientFile.fetchByPk(patientFileId).batch.get();
				}
				loader._batch = batch;
				loader._objects = ListX.create();
				// The batch, its patient files, images, transactions, notes and charges travel
				// back in one list so the client can cache them together.
				loader._objects.add(batch);
				loader._objects.addAll(batch.patientFiles.get());
				loader._objects.addAll(batch.getAllImages());
				loader._objects.addAll(batch.transactions.get());
				loader._objects.addAll(batch.getNotes());		
				loader._objects.addAll(batch.getCharges());				
				return loader;
			}
		});
		
		// Every returned object is put into the client session cache before the batch is handed to
		// the caller.
		addObjectsToSession(loader._objects,"scan batch "+scanBatchId);
		return loader._batch;
	} 

	/**
	 * Adds each object to the client-side session cache. Null entries and objects whose class has
	 * no persister are logged and skipped, so the rest of the list is still cached.
	 */
	public void addObjectsToSession(Collection<?> list, String logTag) {
		ClientSideSession session = (ClientSideSession) CurrentSession.get();
		SessionConfiguration sessionConfiguration = getSessionConfiguration();
		for (Object o : list) {
			if ( o == null ) {
				logger.warn("null found in " + logTag);
			} else if (sessionConfiguration.getPersister(o.getClass())==null) {
				logger.warn("non persistent object found {} - {}",o.getClass(),o);
			} else {		
				session.addToCache(o);
			}
		}
	}
	
	@Override
	@SuppressWarnings("serial")	
	public <T> List<T> fetchBeanList(final Class<T> clazz, List<Object[]> keysList) {
		// Serves keys found in the session cache locally and sends only the misses to the server
		// in one RPC. The result holds the cached hits first and then the fetched beans, so it
		// does not follow keysList order; with keys a, b and c where only b is cached, b comes
		// first.
		Session session = CurrentSession.get();
		List<T> result = ListX.create();
		final List<Object[]> keysNotInCache = ListX.create();
		for (final Object[] keys : keysList) {
			InternalSession internalSession = (InternalSession) session;
			T object = internalSession.fetchFromCache(clazz, true, keys);
			if (object != null) {
				result.add(object);
			} else {
				keysNotInCache.add(keys);
			}
		}
		if (keysNotInCache.size() > 0) {
			result.addAll(ObjectX.<List<T>> magicast(executeAction(new RPCAction("fetchBeanList") {
				private static final long serialVersionUID = 8219569857153013548L;

				@Override
				public Object executeImpl() {
					return ScanningDao.Impl.get().fetchBeanList(clazz, keysNotInCache);
				}
			})));
		}
		return result;

	}

	@SuppressWarnings({"serial", "unchecked"})
	@Override
	public SecurityToken resolveSecurityToken(final String tokenString) {
		// The action returns the token followed by its properties so that they come back together
		// in one list; only element 0, the token, is returned here. createLogin is called on the
		// token before that list is returned.
		return (SecurityToken) ((List<Object>) executeAction(new RPCAction("resolveSecurityToken(" + tokenString + ")") {
			private static final long serialVersionUID = 8219569857153013548L;

			public Object executeImpl() {
				List<Object> result = ListX.create();
				SecurityToken token = SecurityToken.resolve(tokenString);
				result.add(token);
				for ( SecurityTokenProperty sp : token.properties ) {
					result.add(sp);
				}
				token.createLogin();
				return result;
			}
		})).get(0);
	}

	
	/**
	 * UTF-8 is required on every Java platform, so the checked UnsupportedEncodingException is
	 * rethrown unchecked instead of being declared.
	 */
	public String urlEncode(String str) {
		try {
			return URLEncoder.encode(str,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw ExceptionPropagator.throwUnchecked(e);
		}
	}
	
	@Override
	@SuppressWarnings("serial")
	public List<PatientDTO> patientLookup(final Division division, final String input) {
		// Only the division key is captured; the action re-fetches the division and throws
		// ForbiddenException unless the current user is authorized for its CDL entity. The input
		// is URL-encoded only for the action name, and the lookup receives it as given.
		final Object [] key = division.getPrimaryKey();
		return (List<PatientDTO>) executeAction(new RPCAction("patientLookup/"+beanKeysToPath(division)+"/"+urlEncode(input)) {
			private static final long serialVersionUID = 8219569857153013548L;

			public Object executeImpl() {
				Session session = CurrentSession.get();
				Division division = session.fetchByPK(Division.class, key);
				UserContext context = DependencyInjector.getInstance(UserContext.class);
				if ( !context.getUser().isAuthorizedTo(division.getCDLEntity())) {
					throw new ForbiddenException("not authorized to " + division);
				}
				return ScanningDao.Impl.get().patientLookup(division, input);
			};
		});		
	}

	@Override
	@SuppressWarnings("serial")
	public List<ReferralDTO> referralLookup(final Division division, final String input) {
		// Follows the same key capture and authorization check as patientLookup but returns
		// referrals.
		final Object [] key = division.getPrimaryKey();
		return (List<ReferralDTO>) executeAction(new RPCAction("referralLookup/"+beanKeysToPath(division)+"/"+urlEncode(input)) {
			private static final long serialVersionUID = -4534252870444588481L;

			@Override
			protected Object executeImpl() {
				Session session = CurrentSession.get();
				Division division = session.fetchByPK(Division.class,key);
				UserContext context = DependencyInjector.getInstance(UserContext.class);
				if ( !context.getUser().isAuthorizedTo(division.getCDLEntity())) {
					throw new ForbiddenException("not authorized to " + division);
				}
				return ScanningDao.Impl.get().referralLookup(division, input);
			}
		});	
	}
	
	@Override
	@SuppressWarnings("serial")
	public ScanBatchDTO getScanBatchDTO(final long scanBatchId) {
		return (ScanBatchDTO) executeAction(new RPCAction("getScanBatchDTO/"+scanBatchId) {
			private static final long serialVersionUID = -4534252870444588481L;

			@Override
			protected Object executeImpl() {
				return ScanningDao.Impl.get().getScanBatchDTO(scanBatchId);
			}
		});
	}	
	
	/**
	 * Builds the path part of an action name: the short class name followed by each primary key
	 * value, all joined with slashes, so a two-key bean gives name/k1/k2.
	 */
	static String beanKeysToPath(BaseBusinessBean bb) {
		return ClassX.getShortName(bb.getClass()) + "/" + StringX.join(bb.getPrimaryKey(),"/");
	}
	
	/**
	 * Renders values for log messages. Beans become Name{prop: value, ...}, with nested values
	 * rendered the same way, and a one-element array is unwrapped. Longer arrays are joined inside
	 * brackets, lists become List(...) with each element rendered recursively, null becomes the
	 * word null, and anything else uses toString.
	 */
	public static String beanToDatabaseValueString(Object obj) {
		if ( obj instanceof BaseBusinessBean ) {
			FlattenedBeanPropsObject beanObj = new FlattenedBeanPropsObject(obj);
			Object [] ary = beanObj.getFlattenedEntity();
			List<TypeHandler<?>> handlers = beanObj.getHandlers();
			StringBuilder str = new StringBuilder();
			str.append(ClassX.getShortName(obj.getClass()));
			str.append("{");
			// The flattened values and the type handlers are read in parallel, so handler i names
			// the property whose value is at index i.
			for ( int i = 0 ; i < ary.length ; i++ ) {
				if ( i != 0 ) {
					str.append(", ");
				}
				TypeHandler h = handlers.get(i);
				IPropertyContext pc = h.getPropertyContext();
				str.append(pc.getName());
				str.append(": ");
				str.append(beanToDatabaseValueString(ary[i]));
			}
			str.append("}");
			return str.toString();
		} else if ( obj instanceof Object[] ) {
			Object[] ary = (Object[]) obj;
			// A single key prints bare, so an array holding 42 prints 42, while keys 42 and 7
			// print as [42,7]; elements of longer arrays are not rendered recursively.
			if ( ary.length == 1 ) {
				return beanToDatabaseValueString(ary[0]);
			} else {
				return "[" + StringX.join(ary,",") + "]";
			}
		} else if ( obj instanceof List ) {
			return "List(" + StringX.join((List) obj,",",new ConverterAdapter<Object>() {
				@Override
				public String valueToString(Object value) {
					return beanToDatabaseValueString(value);	
				}
			}) + ")";
		} else if ( obj != null ) {
			return obj.toString();
		} else {
			return "null";
		}
		
	}
	
	/**
	 * This DAO wraps no other DAO, so it returns itself.
	 */
	@Override
	public ScanningDao getWrappedDao() {
		return this;
	}

	
	/**
	 * Three possible results: true when the object exists and the current user may read it, false
	 * when the authenticator throws AuthorizationException, and null when no object has that key.
	 */
	@SuppressWarnings("serial")
	@Override
	public Boolean validateUserToObject(final Class<? extends HasCDLEntity> clazz, final Long key) {
		return executeAction(new RPCAction("validateUserToObject/"+clazz.getSimpleName()+"/"+key) {
			private static final long serialVersionUID = -7734778484667349566L;

			@Override
			
			protected Boolean executeImpl() {
				Boolean success = null;
				try {
					HasCDLEntity obj = CurrentSession.get().fetchByPK(clazz, key);
					if ( obj != null ) {
						DependencyInjector.getInstance(UserContext.class).getAuthenticator().validateForReading((BaseBusinessBean) obj);
						success = true;
					}
				} catch ( AuthorizationException e ) {
					success = false;
				}
				return success;
			}
		});
	}

	@SuppressWarnings("serial")
	@Override
	public void splitPatientFile(final PatientFile patientFile, final int pageNumberOfFirstImageToMove, final Stage stage) {
		// Only ids travel; the action re-fetches the file and the stage, checks update rights, and
		// splits the file on the server.
		final String newPfStageId = stage.getId();
		final long patientFileId = patientFile.getId();
		executeAction(new RPCAction("splitPatientFile/"+patientFile.getId()+"/"+pageNumberOfFirstImageToMove+"/"+stage.getId()) {
			private static final long serialVersionUID = 6217762493085533841L;

			@Override
			protected Object executeImpl() {
				PatientFile file = CurrentSession.get().fetchByPK(PatientFile.class, patientFileId);
				validateForUpdate(file);
				doSplitPatientFile(file,Stage.fetchByPk(newPfStageId),pageNumberOfFirstImageToMove);
				return null;
			}
		});
	}
	
	/**
	 * Creates a new patient file in the same batch and moves to it each visible image whose page
	 * number is at least pageNumberOfFirstImageToMove, using one SQL update that sets EESGR to the
	 * new file's id for the selected image ids. The new file then takes the given stage and copies
	 * the coder, reworker and data entry user of the original. Example: with visible pages 1 to 5
	 * and a threshold of 3, pages 3, 4 and 5 move.
	 */
	private void doSplitPatientFile(PatientFile patientFile, Stage newPfStage, int pageNumberOfFirstImageToMove) {
		DateTime start = new DateTime();
		
		logger.debug("doSplitPatientFile -- start="+start.asFriendlyString());
		
		try {
			ScanBatch batch = patientFile.getBatch();
			PatientFile newPatientFile = batch.addPatientFile();

			List<ScannedImage> allImages = patientFile.getAllImages();
			List<String> ids = ListX.create();
			for (ScannedImage image : allImages) {
				if (image.isVisible()) {
					// Hidden images stay with the original file, whatever their page number.
					if (image.getPageNumber().intValue() >= pageNumberOfFirstImageToMove) {
						ids.add(image.getId().toString());
					}
				}
			}
			// move the selected images over to the new patient file directly in the table
			String query = "update espscnpd set EESGR = " + newPatientFile.getId() + " where EEDID in (" + StringX.join(ids,",") + ")";
			new UpdateQuery(query).execute();
			newPatientFile.setStage(newPfStage);
			newPatientFile.setCoder(patientFile.getCoder());
			newPatientFile.setReworker(patientFile.getReworker());
			newPatientFile.setDataEntryUser(patientFile.getDataEntryUser());
			newPatientFile.update();
		} catch (Exception e) {
			// On failure, the elapsed time is logged as a warning together with the exception,
			// which is then rethrown wrapped.
			DateTime end = new DateTime();
			long diff = start.absDiff(end).inMilliseconds();
			logger.warn("doSplitPatientFile -- end="+end.asFriendlyString() +" diff=" + diff+ "ms", e);
			throw ExceptionPropagator.wrap(e);
		}
		
		DateTime end = new DateTime();
		long diff = start.absDiff(end).inMilliseconds();
		logger.debug("doSplitPatientFile -- end="+end.asFriendlyString() +" diff=" + diff+ "ms");		
	}

	/**
	 * Resolved from the injector on each call rather than held in a field.
	 */
	static SessionConfiguration getSessionConfiguration() {
		return DependencyInjector.getInstance(SessionConfiguration.class);
	}

	@SuppressWarnings("serial")
	@Override
	public void finishScanBatch(final long scanBatchId, final boolean cancellation, final boolean newlyCreatedBatch, final Date dateOfService, 
			final int numberOfPages, final int numberOfPatienFiles, final User user) {
		final String userId = (user != null) ? user.id.get() : null;
		// The action first removes patient files that are empty and still scanning. Without
		// cancellation it then records the date of service and expected counts and, if any
		// remaining file is still in ScanningInProgress, finishes scanning into the next required
		// stage. On cancellation it finishes a newly created batch as Canceled and leaves an older
		// batch as it is.
		executeAction(new RPCAction("finishScanBatch/" + scanBatchId) {
			/**
			 * Remove any patient files from the visit object that have no
			 * images and are in ScanningInProgress
			 */
			void pruneEmptyVisits(ScanBatch scanBatch) {
				// Candidates are collected first and detached in a separate pass, so patientFiles
				// is not changed while getPruneableVisits iterates over it; each detached file is
				// then deleted.
				Set<PatientFile> pruneableVisits = getPruneableVisits(scanBatch);
				for (PatientFile visit : pruneableVisits) {
					visit.batch.get().patientFiles.remove(visit);
					visit.batch.set(null);
				}
				for (PatientFile visit : pruneableVisits) {
					logger.debug("Calling delete on patient file -- {}",visit);
					ScanningDao.Impl.get().delete(visit);
				}
			}

			// A file qualifies only when it has no images and its stage is ScanningInProgress;
			// files with images, or in any other stage, are kept.
			private Set<PatientFile> getPruneableVisits(ScanBatch scanBatch) {
				Set<PatientFile> pruneableVisits = SetX.create();
				for (PatientFile visit : scanBatch.patientFiles) {
					if (visit.getAllImages().isEmpty()) {
						if (visit.getStage().equals(Stage.ScanningInProgress.get())) {
							pruneableVisits.add(visit);
						}
					}
				}
				return pruneableVisits;
			}

			@Override
			protected Object executeImpl() {
				ScanBatch scanBatch = ScanBatch.fetchByPk(scanBatchId);
				User user = (userId != null) ? User.fetchByPk(userId) : null;
				pruneEmptyVisits(scanBatch);
				if (cancellation == false) {
					scanBatch.dateOfService.set(dateOfService);
					scanBatch.expectedImageCount.set(numberOfPages);
					scanBatch.expectedVisitCount.set(numberOfPatienFiles);
					logger.debug("Update batch with new dateOfService and image counts");					
					scanBatch.update();
					boolean anyStillScanning = false;
					// The loop stops at the first file still scanning, and each file checked
					// before it is logged with its stage.
					for (PatientFile visit : scanBatch.patientFiles) {
						if (Stage.ScanningInProgress.get().equals(visit.getStage())) {
							anyStillScanning = true;
							break;
						}
						logger.debug("Visit {} was at stage {}",visit.getId(),visit.getStage().getVisualId());
					}
					if (anyStillScanning) {
						// The next stage is the stage of the batch rule manager's next required
						// rule after ScanningInProgress.
						Stage next = scanBatch.ruleManager.get().getNextRequiredRule(Stage.ScanningInProgress.get()).stage.get();
						logger.debug("Moving batch {} to stage {}",scanBatch.getId(),next.getVisualId());						
						ScanningDao.Impl.get().finishScanning(scanBatch, next, user);
					} else {
						logger.debug("Finish Scanning will not be called on batch {}",scanBatch);
					}
				} else {
					if (newlyCreatedBatch) {
						logger.debug("Cancel newly created batch {}",scanBatch);
						// Cancelling a newly created batch passes no user.
						ScanningDao.Impl.get().finishScanning(scanBatch, Stage.Canceled.get(), null);
					} else {
						logger.debug("Batch {} was cancelled but was not a newly created batch.",scanBatch);				
					}
				}
				
				return null;
			};
		});
	}

	@Override
	public Boolean useImageEncryption() {
		// Read once from the deploy properties and cached, so later calls return the cached value.
		if ( _useEncryption == null ) {
			_useEncryption = _deployProperties.getUseImageEncryption();
		}
		return _useEncryption;
	}
	
	@Override	
	public CryptoEngine getCryptoEngine() {
		return _cryptoEngine;
	}	
			
	@SuppressWarnings("serial")
	@Override
	public boolean practiceGroupExists(final long scanBatchId, final String doctor, final String location) {
		// The action's Object result is cast to Boolean and then unboxed into the boolean return
		// value.
		return (Boolean) executeAction(new RPCAction("practiceGroupExists/" + scanBatchId + "/"+doctor+"/"+location) {
			private static final long serialVersionUID = 3308617502223477465L;

			@Override
			protected Object executeImpl() {
				return ScanningDao.Impl.get().practiceGroupExists(scanBatchId, doctor, location);
			}
		});
	}	
	
}
