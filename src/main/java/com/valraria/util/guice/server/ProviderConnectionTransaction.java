/*
 * Keeps one ConnectionTransaction for each running Transaction. The first get() inside a
 * transaction asks the ConnectionManager for one and stores it in a map keyed by that transaction,
 * and later calls in the same transaction return the stored one. A listener removes the entry when
 * the transaction ends. get() and the listener both lock this provider, so two threads never touch
 * the map at once.
 */
package com.valraria.util.guice.server;

import com.valraria.esb.ConnectionManager;
import com.valraria.esb.ConnectionTransaction;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Map;

import net.model3.collections.MapX;
import net.model3.transaction.Transaction;
import net.model3.transaction.TransactionManager;

/**
 * One ConnectionTransaction per running transaction, made by ConnectionManager.createTransaction(), so its
 * connections are committed or rolled back and released when that transaction ends.
 */
@Singleton
public class ProviderConnectionTransaction implements Provider<ConnectionTransaction> {
	@Inject ConnectionManager _connectionManager;

	private final Map<Transaction, ConnectionTransaction> _byTransaction = MapX.create();

	@Override
	public synchronized ConnectionTransaction get() {
		Transaction transaction = TransactionManager.getTransaction();
		ConnectionTransaction connectionTransaction = _byTransaction.get(transaction);
		if (connectionTransaction == null) {
			connectionTransaction = _connectionManager.createTransaction();
			_byTransaction.put(transaction, connectionTransaction);
			// Without this removal, every finished transaction would stay in the map.
			transaction.events().addListener(new Transaction.Adapter() {
				@Override public void finally_(Transaction t) {
					synchronized (ProviderConnectionTransaction.this) {
						_byTransaction.remove(t);
					}
				}
			});
		}
		return connectionTransaction;
	}
}
