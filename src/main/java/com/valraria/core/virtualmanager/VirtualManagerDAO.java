package com.valraria.core.virtualmanager;

import com.valraria.corp.cdl.CDLEntity;
import com.valraria.esb.ConnectionTransaction;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.IBeanContext;
import net.java.dev.properties.jdbc.EntityPersister;
import net.java.dev.properties.jdbc.Query;
import net.java.dev.properties.jdbc.SelectQuery;
import net.java.dev.properties.jdbc.SessionConfiguration;
import net.java.dev.properties.jdbc.UpdateQuery;
import net.model3.lang.StringX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;

/**
 * One instance holds the shared persister cache; each call's connection comes from the current
 * ConnectionTransaction.
 */
@Singleton
public class VirtualManagerDAO {
	
	Logger                                    logger	           = LoggerHelper.getLogger();

	@Inject
	SessionConfiguration	                    _sessionConfiguration;

	@Inject
	BeanContainer	                              _beanContainer;

	@Inject
	Injector	                                  _injector;

	/**
	 * Synchronized because the singleton is shared across threads; it keeps single get and put
	 * calls atomic.
	 */
	Map<Class<?>, EntityPersister<?>>	        _persisters	 = Collections
	                                                                     .synchronizedMap(new HashMap<Class<?>, EntityPersister<?>>());

	@SuppressWarnings("unchecked")
	<T> EntityPersister<T> getPersister(Class<?> entityClass) {
		EntityPersister<T> persister = (EntityPersister<T>) _persisters.get(entityClass);
		if (persister == null) {
			persister = new EntityPersister<T>((Class<T>) entityClass,
					(IBeanContext<T>) _beanContainer.getContext(entityClass), _sessionConfiguration);
			persister.setAddToCache(false);
			_persisters.put(entityClass, persister);
		}
		return persister;
	}

	/**
	 * Fetches a row using the primary key.
	 * 
	 * @param <T>
	 *          the entity class
	 * @param entityClass
	 *          the class of entity type T
	 * @param pksVals
	 *          the values of the primary key
	 * 
	 * @return an object of type T
	 */
	public <T> T fetchByPk(CDLEntity cdlEntity, Class<T> entityClass, Object... pksVals) {
		// Uses the persister's key WHERE clause, so the number and order of pksVals must match the
		// key columns.
		return select(cdlEntity, entityClass, getPersister(entityClass).getPKWhereClause(), pksVals)
		    .getResult();
	}

	/**
	 * Selects from table using a WHERE clause
	 * 
	 * @param <T>
	 *          the entity class
	 * @param whereFormat
	 *          an optional string format for the WHERE clause which has containts positional
	 *          parameters for the varargs paramValues
	 * @param paramValues
	 *          the values a retrieved using the whereFormat and a positional parameter value
	 * 
	 * @return the query to iterate over the records of the table that match the where clause
	 */
	public <T> Query<T> select(CDLEntity cdlEntity, Class<T> entityClass, String whereFormat,
	                           Object... paramValues) {

		final EntityPersister<T> persister = getPersister(entityClass);

		String where;
		// A blank or null format adds no WHERE keyword, so every row of the table is read.
		if (StringX.isNotBlank(whereFormat)) {
			where = " where " + whereFormat;
		} else {
			where = "";
		}
		String tableName;
		// Enterprise databases use the plain table name; other databases go through the
		// transaction's alias for this entity.
		if(cdlEntity.getDatabase().isEnterprise()){
			tableName = persister.getTableName();
		} else {
			tableName = getConnTxn().getAlias(persister.getTableName(), cdlEntity);
		}
		String sql = persister.createSelectSql(tableName) + where;
		logger.debug("running on {} - {}", cdlEntity.getDatabaseId(), sql);
		Connection connection = getConnTxn().getConnection(cdlEntity.getDatabase());
		// Rows become beans through the persister, so the select list and the mapping stay in
		// step.
		final SelectQuery<T> selectQuery = new SelectQuery<T>(sql, connection, paramValues) {
			@Override
			protected T processRow(ResultSet resultSet) throws SQLException {
				return persister.createFromResultSet(resultSet);
			}
		};
		// The results are fetched here, before returning, so the query has already run on this
		// connection when the caller gets it.
		selectQuery.getResults();
		return selectQuery;
	}

	/**
	 * Looked up on every call, not injected once, so the current ConnectionTransaction scope is
	 * always used.
	 */
	ConnectionTransaction getConnTxn() {
		return _injector.getInstance(ConnectionTransaction.class);
	}

	/**
	 * Updates the row in the table having the same primary key as the provided bean
	 * 
	 * @param <T>
	 *          the entity class
	 * @param bean
	 *          the bean to whose field values that will be used to update the table
	 */
	public <T> void update(CDLEntity cdlEntity, final T bean) {
		// The persister is chosen by the bean's runtime class, and the table name always goes
		// through the alias, even for enterprise databases, unlike select.
		final EntityPersister<T> persister = getPersister(bean.getClass());
		String sql = persister.createUpdateSql(getConnTxn().getAlias(persister.getTableName(), cdlEntity));
		Connection connection = getConnTxn().getConnection(cdlEntity.getDatabase());
		final UpdateQuery<T> updateQuery = new UpdateQuery<T>(sql, connection) {
			@Override
			protected void prepareQuery() throws SQLException {
				persister.updateQuery(getStatement(), bean);
			}
		};
		// The key values come from the bean when prepareQuery binds the statement.
		updateQuery.execute();
	}

	/**
	 * Deletes the row in the table having the same primary key as the provided bean
	 * 
	 * @param <T>
	 *          the entity class
	 * @param bean
	 *          the bean for which to use its field values to delete the table row
	 */
	public <T> void delete(CDLEntity cdlEntity, final T bean) {
		final EntityPersister<T> persister = getPersister(bean.getClass());
		String sql = persister.createDeleteSql(getConnTxn().getAlias(persister.getTableName(), cdlEntity));
		Connection connection = getConnTxn().getConnection(cdlEntity.getDatabase());
		final UpdateQuery<T> deleteQuery = new UpdateQuery<T>(sql, connection) {
			@Override
			protected void prepareQuery() throws SQLException {
				persister.deleteQuery(getStatement(), bean);
			}
		};
		deleteQuery.execute();
	}

	/**
	 * Inserts a row into the table from the provided bean
	 * 
	 * @param <T>
	 *          the entity class
	 * @param bean
	 *          the bean whose field values will be inserted into the table
	 */
	public <T> T insert(CDLEntity cdlEntity, final T bean) {
		final EntityPersister<T> persister = getPersister(bean.getClass());
		String sql = persister.createInsertSql(getConnTxn().getAlias(persister.getTableName(), cdlEntity));
		Connection connection = getConnTxn().getConnection(cdlEntity.getDatabase());
		final UpdateQuery<T> insertQuery = new UpdateQuery<T>(sql, connection) {
			@Override
			protected void prepareQuery() throws SQLException {
				persister.insertQuery(getStatement(), bean);
			}
		};
		insertQuery.execute();
		// Returns the same bean it was given.
		return bean;
	}

}
