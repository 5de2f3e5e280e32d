/*
 * Stores entities in an OrientDB object database under the database directory and mirrors them in
 * the in-memory tables of PersistenceAdapter. Each thread gets its own connection from
 * ThreadLocalDatabase. lastUsed records when each connection was last handed out, and a daemon
 * timer per connection closes it after more than 10 seconds idle. The next get() on that thread
 * then opens a new connection. registerTable must run before an entity class is stored, since it
 * registers the class and loads its stored rows into memory.
 */
package com.braritro.powerpro.agent.persistence;

import com.orientechnologies.orient.core.sql.query.OSQLSynchQuery;
import com.orientechnologies.orient.object.db.OObjectDatabaseTx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Singleton;

@Singleton
@PersistenceType(PersistenceTypeEnum.NO_SQL)
public class NoSQLDatabasePersistence extends PersistenceAdapter {

	/**
	 * Maps each open connection to the time it was last used; the value is null only between
	 * opening and the first get().
	 */
	private Map<DatabaseHash, Long> lastUsed = new HashMap<>();

	/**
	 * Equality uses the outer instance and the owner thread's name, not the connection, so a fresh
	 * key built in get() finds the current thread's entry.
	 */
	class DatabaseHash {
		private Thread owner;
		private OObjectDatabaseTx db;

		DatabaseHash(Thread owner, OObjectDatabaseTx db) {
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
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DatabaseHash other = (DatabaseHash) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (owner == null) {
				if (other.owner != null)
					return false;
			} else if (!owner.getName().equals(other.owner.getName()))
				return false;
			return true;
		}

		public OObjectDatabaseTx getDb() {
			return db;
		}

		private NoSQLDatabasePersistence getOuterType() {
			return NoSQLDatabasePersistence.this;
		}
	}

	class ThreadLocalDatabase extends ThreadLocal<OObjectDatabaseTx> {

		@Override
		public OObjectDatabaseTx get() {
			synchronized (this) {
				// If the timer has closed and removed this thread's connection, remove() clears
				// the stale value, so the next super.get() opens a fresh one through initialValue.
				do {
					OObjectDatabaseTx db = super.get();
					DatabaseHash dbHash = new DatabaseHash(Thread.currentThread(), db);
					if (lastUsed.containsKey(dbHash)) {
						lastUsed.put(dbHash, System.currentTimeMillis());
						return db;
					} else {
						this.remove();
					}
				} while (true);
			}
		}

		@Override
		protected OObjectDatabaseTx initialValue() {
			String databasePath = getDatabaseDirectoryName();
			OObjectDatabaseTx db;
			File dbFile = new File(databasePath);
			if (!dbFile.exists()) {
				db = (OObjectDatabaseTx) new OObjectDatabaseTx("local:" + databasePath).create();
			} else {
				db = (OObjectDatabaseTx) new OObjectDatabaseTx("local:" + databasePath).open("admin", "admin");
			}
			final DatabaseHash dbHash = new DatabaseHash(Thread.currentThread(), db);
			lastUsed.put(dbHash, null);

			// Closes the connection once it has been idle for more than 10 seconds
			new Timer(true).schedule(new TimerTask() {

				@Override
				public void run() {
					synchronized (ThreadLocalDatabase.this) {
						// Runs after 1 s, then every 5 s; for example, last used 12000 ms ago
						// exceeds 10000, so the connection is closed and the task cancels itself.
						if (lastUsed.get(dbHash) != null && System.currentTimeMillis() - lastUsed.get(dbHash) > 10000) {
							dbHash.getDb().close();
							lastUsed.remove(dbHash);
							this.cancel();
						}
					}
				}
			}, 1000, 5000);
			return db;
		}
	};

	private final ThreadLocalDatabase db = new ThreadLocalDatabase();

	@PostConstruct
	public void initializeDatabase() {
	}

	@PreDestroy
	public void closeDatabase() {
		// Locks the same object as get() and the timers; iterating over a copy allows entries to
		// be removed during the loop.
		synchronized (db) {
			for (DatabaseHash dbHash : new ArrayList<>(lastUsed.keySet())) {
				dbHash.getDb().close();
				lastUsed.remove(dbHash);
			}
		}
	}

	@Override
	public <E extends Entity<?, ?>> E persist(E entity) throws PersistenceException {

		// The object returned by save(), which may be a proxy, is the one kept in memory.
		entity = db.get().save(entity);

		return super.persist(entity);
	}

	@Override
	public <E extends Entity<E, ?>> void registerTable(String tableName, Class<E> tableClass) throws PersistenceException {
		super.registerTable(tableName, tableClass);
		db.get().getEntityManager().registerEntityClass(tableClass);

		// Queries by the simple class name, not tableName.
		List<Entity<?, ?>> entities = db.get().query(new OSQLSynchQuery<Entity<?, ?>>(String.format("select * from %1$s", tableClass.getSimpleName())));
		for (Entity<?, ?> entity : entities) {
			registerEntity(entity);
		}
	}

	@Override
	public void removeEntity(Entity<?, ?> entity) throws PersistenceException {
		super.removeEntity(entity);
		db.get().delete(entity);
	}

	@Override
	public <E extends Entity<?, ?>> E merge(E entity) throws PersistenceException {
		// A plain entity's fields are copied onto the stored instance before saving, so the
		// database keeps one object per key.
		if (!entity.getClass().getSimpleName().contains("javassist")) {
			Entity dbEntity = find(entity.getClass(), entity.primaryKey());
			dbEntity.updateFields(entity);
			entity = (E) dbEntity;
		}
		entity = db.get().save(entity);
		return super.merge(entity);
	}
}
