package com.braritro.powerpro.agent.persistence;

import com.braritro.powerpro.agent.BaseServerProperties;
import com.orientechnologies.orient.core.id.ORID;
import com.orientechnologies.orient.core.sql.query.OSQLSynchQuery;
import com.orientechnologies.orient.object.db.OObjectDatabaseTx;

import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.PostConstruct;

/**
 * Stores entities in an OrientDB object database, with one connection per thread, and mirrors them
 * in the in-memory maps of the adapter.
 */
public class NoSQLDatabasePersistence extends PersistenceAdapter {


	/**
	 * Maps each open connection to the time it was last handed out, or null until its first get.
	 * Shared by all threads and guarded by the ThreadLocalDatabase monitor.
	 */
	private Map<DatabaseHash, Long> lastUsed = new HashMap<>();

	/**
	 * Key for lastUsed; equality uses the owning thread's name and outer instance, not the
	 * connection, so one entry per thread name is kept.
	 */
	class DatabaseHash {

		private Thread owner;
		private OObjectDatabaseTx db;

		DatabaseHash(final Thread owner, final OObjectDatabaseTx db) {
			this.owner = owner;
			this.db = db;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((owner == null) ? 0 : owner.getName().hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final DatabaseHash other = (DatabaseHash) obj;
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			if (owner == null) {
				if (other.owner != null) {
					return false;
				}
			} else if (!owner.getName().equals(other.owner.getName())) {
				return false;
			}
			return true;
		}

		public OObjectDatabaseTx getDb() {
			return db;
		}

		private NoSQLDatabasePersistence getOuterType() {
			return NoSQLDatabasePersistence.this;
		}

	}

	/**
	 * A per-thread connection that is closed after about 10 s idle and reopened on the next get.
	 */
	class ThreadLocalDatabase extends ThreadLocal<OObjectDatabaseTx> {

		ThreadLocalDatabase() {
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					// Closes every remaining connection at JVM exit under the same lock used by
					// get and the idle timers.
					synchronized (ThreadLocalDatabase.this) {
						for (final DatabaseHash dbHash : new ArrayList<DatabaseHash>(lastUsed.keySet())) {
							dbHash.getDb().activateOnCurrentThread();
							dbHash.getDb().close();
							lastUsed.remove(dbHash);
						}
					}
				}
			});
		}

		@Override
		public OObjectDatabaseTx get() {
			synchronized (this) {
				// A database closed by the idle timer is discarded and reopened
				while (true) {
					final OObjectDatabaseTx db = super.get();
					final DatabaseHash dbHash = new DatabaseHash(Thread.currentThread(), db);
					// A missing entry means the idle timer closed this thread's connection;
					// remove() makes the next super.get() call initialValue again.
					if (lastUsed.containsKey(dbHash)) {
						lastUsed.put(dbHash, System.currentTimeMillis());
						db.activateOnCurrentThread();
						return db;
					} else {
						remove();
					}
				}
			}
		}

		@Override
		protected OObjectDatabaseTx initialValue() {
			final String databasePath = getDatabaseDirectoryName();
			final File dbFile = new File(databasePath);
			final OObjectDatabaseTx db = new OObjectDatabaseTx("plocal:" + databasePath);
			// Creates the database on first use, otherwise opens it with fixed credentials.
			if (!dbFile.exists()) {
				db.create();
			} else {
				db.open("admin", "admin");
			}
			final DatabaseHash dbHash = new DatabaseHash(Thread.currentThread(), db);
			// Null marks the connection as not yet used, so the timer will not close it before the
			// first get.
			lastUsed.put(dbHash, null);
			// A daemon timer checks every 5 s after a 1 s delay and closes the connection once it
			// is more than 10000 ms idle.
			new Timer(true).schedule(new TimerTask() {

				@Override
				public void run() {
					synchronized (ThreadLocalDatabase.this) {
						if (lastUsed.get(dbHash) != null) {
							if (System.currentTimeMillis() - lastUsed.get(dbHash) > 10000) {
								dbHash.getDb().activateOnCurrentThread();
								dbHash.getDb().close();
								lastUsed.remove(dbHash);
								cancel();
							}
						}
					}
				}
			}, 1000, 5000);
			return db;
		}

	}

	private ThreadLocalDatabase db = new ThreadLocalDatabase();

	/**
	 * Record id of each stored entity, by class and primary key. The entities kept in memory are
	 * detached plain objects, usable on any thread; OrientDB proxies are bound to the thread that
	 * loaded them.
	 */
	private Map<SimpleEntry<Class<?>, Object>, ORID> recordIds = new HashMap<>();

	/**
	 * Saves the entity as a new record and deletes the record it replaces.
	 */
	private synchronized void store(final Entity<?, ?> entity) {
		final SimpleEntry<Class<?>, Object> key = new SimpleEntry<>(getEntityClass(entity), entity.primaryKey());
		final ORID oldRid = recordIds.get(key);
		recordIds.put(key, db.get().getIdentity(db.get().save(entity)).copy());
		if (oldRid != null) {
			db.get().delete(oldRid);
		}
	}

	public NoSQLDatabasePersistence(final BaseServerProperties serverProperties) {
		super(serverProperties);
	}

	@PostConstruct
	public void initializeDtabase() {
	}

	/**
	 * Persists the received entity. The entity class must be previously
	 * registered as a valid persistent class
	 *
	 * @param entity
	 *            - The entity to be persisted
	 * @throws PersistenceException
	 *             - re-thrown exception if an error is caught during persistence
	 *             operation
	 */
	@Override
	public <E extends Entity<?, ?>> E persist(E entity) throws PersistenceException {
		// Saved to the database first; the argument itself is kept in memory.
		store(entity);
		return super.persist(entity);
	}

	/**
	 * Register the received class as a persistent table in the storage
	 *
	 * @param tableName
	 *            - name of the tabble
	 * @param tableClass
	 *            - class of entities of this table
	 * @throws PersistenceException
	 *             - re-thrown exception if an error is caught during persistence
	 *             operation
	 */
	@Override
	public <E extends Entity<E, ?>> void registerTable(final String tableName, final Class<E> tableClass)
	        throws PersistenceException {
		super.registerTable(tableName, tableClass);
		// The class must be registered with the entity manager before the query can return
		// instances of it.
		db.get().getEntityManager().registerEntityClass(tableClass);
		final List<Entity<?, ?>> entities = db
		        .get().query(new OSQLSynchQuery<E>(String.format("select * from %1$s", tableClass.getSimpleName())));
		for (final Entity<?, ?> entity : entities) {
			final Entity<?, ?> detached = db.get().detachAll(entity, true);
			synchronized (this) {
				recordIds.put(new SimpleEntry<>(tableClass, detached.primaryKey()), db.get().getIdentity(entity).copy());
			}
			registerEntity(detached);
		}
	}

	/**
	 * Remove the received entity from persistence
	 *
	 * @param entity
	 *            - The entity to be removed
	 * @throws PersistenceException
	 *             - re-thrown exception if an error is caught during persistence
	 *             operation
	 */
	@Override
	public void removeEntity(final Entity<?, ?> entity) throws PersistenceException {
		super.removeEntity(entity);
		synchronized (this) {
			final ORID rid = recordIds.remove(new SimpleEntry<>(getEntityClass(entity), entity.primaryKey()));
			if (rid != null) {
				db.get().delete(rid);
			}
		}
	}

	/**
	 * Merges the received entity into persistence storage. If the entity primary key
	 * is already set, the entity is stored, overwriting the data on the storage.
	 *
	 * @param entity
	 *            - The entity to be merged
	 * @throws PersistenceException
	 *             - re-thrown exception if an error is caught during persistence
	 *             operation
	 */
	@Override
	public <E extends Entity<?, ?>> E merge(E entity) throws PersistenceException {
		// The stored copy is found and updated, then saved in place of its record.
		// Throws FinderException if no entity with this key is in memory.
		final Entity dbEntity = find(entity.getClass(), entity.primaryKey());
		dbEntity.updateFields(entity);
		entity = (E) dbEntity;
		store(entity);
		return super.merge(entity);
	}

}
