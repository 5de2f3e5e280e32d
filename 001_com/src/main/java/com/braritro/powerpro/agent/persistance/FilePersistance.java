/*
 * Keeps entities in an in-memory cache grouped by class and primary key, and mirrors each one to
 * its own XML file under the database directory. registerTable maps a class to a table name and,
 * if the directory exists, starts a background thread that decodes that table's files into the
 * cache. A volatile counter tracks running load threads, and every finder waits for it to reach
 * zero before reading the cache. Finders hold the entitiesMap lock and pass each result through
 * CopyObjectUtil.copyObject before returning it. addEntity, updateEntity and removeEntity change
 * the cache first and then the file, and they accept only classes already passed to registerTable.
 */
package com.braritro.powerpro.agent.persistance;

import com.braritro.framework.client.util.CopyObjectUtil;
import com.braritro.powerpro.agent.BaseServerProperties;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores entities as XML files, one file per entity, and keeps them cached in memory.
 */
public class FilePersistance {

	private static final Logger LOGGER = Logger.getLogger(FilePersistance.class.getName());

	/**
	 * Maps each entity class to its table name. Filled by registerTable and read by checkEntity
	 * and by the file-name builders, so having a key here is what makes a class supported.
	 */
	private HashMap<Class<? extends Entity>, String> tablesMap = new HashMap<Class<? extends Entity>, String>();

	/**
	 * Cache from class to a map of primary key to entity. The monitor of this outer map guards
	 * both levels, including the inner maps that load threads fill.
	 */
	private HashMap<Class<? extends Entity>, HashMap<Object, ? extends Entity>> entitiesMap = new HashMap<Class<? extends Entity>, HashMap<Object, ? extends Entity>>();

	private BaseServerProperties serverProperties;

	/**
	 * Number of load threads still running. It is changed only under the FilePersistance instance
	 * lock and read without a lock by checkForLoading.
	 */
	volatile int loading = 0;

	/**
	 * Filled only by the three-argument registerTable, so nextPrimaryKey fails for tables
	 * registered without a generator.
	 */
	private HashMap<Class<? extends Entity>, AutoincrementPK> keyGeneratorsMap = new HashMap<Class<? extends Entity>, AutoincrementPK>();

	public FilePersistance(BaseServerProperties serverProperties) {
		this.serverProperties = serverProperties;
	}

	/**
	 * Puts the entity in the cache before writing its file, so if the write fails the entity is
	 * still cached and the IOException is wrapped. An existing key is replaced, the same as in
	 * updateEntity.
	 */
	public void addEntity(Entity entity) throws PersistanceException {
		checkEntity(entity);
		registerEntity(entity.getClass(), entity);
		try {
			writeEntity(entity);
		} catch (IOException ex) {
			throw new PersistanceException("Error while storing entity on persistance storage", ex);
		}

	}

	/**
	 * Checks null first so that getPrimaryKey is never called on a null entity. The class check
	 * uses the exact runtime class, so a subclass of a registered class is rejected.
	 */
	private void checkEntity(Entity entity) throws PersistanceException {
		if (entity == null) {
			throw new PersistanceException("entity is null!!");
		}
		if (entity.getPrimaryKey() == null) {
			throw new PersistanceException("Entity primary key is null!!");
		}
		if (!tablesMap.containsKey(entity.getClass())) {
			throw new PersistanceException("Unsupported entity class");
		}
	}

	public <E extends Entity> Collection<E> findAll(Class<E> entityClass) throws FinderException {

		// An interrupt while waiting gives null here, unlike the empty list returned below for a
		// class with no cached entities.
		if (!checkForLoading()) {
			return null;
		}

		synchronized (entitiesMap) {
			@SuppressWarnings("unchecked")
			HashMap<Object, E> tableMap = (HashMap<Object, E>) entitiesMap.get(entityClass);
			if (tableMap != null) {
				Collection<E> result = new ArrayList<E>();

				try {
					for (E entity : tableMap.values()) {
						// Any exception from copying one entity stops the whole call and is
						// wrapped in FinderException.
						result.add((E) CopyObjectUtil.copyObject(entity));
					}
					return result;
				} catch (Exception ex) {
					throw new FinderException(ex);
				}
			}
		}
		// Returned when no entity of this class has been loaded or added yet.
		return new ArrayList<E>();
	}

	/**
	 * Waits until background loading has finished.
	 * 
	 * @return false if interrupted while waiting
	 */
	private boolean checkForLoading() {
		try {
			// Polls every millisecond; loading is a volatile int changed under the instance lock.
			while (loading > 0) {
				Thread.sleep(1);
			}
			return true;
		} catch (InterruptedException ex) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public <E extends Entity> E findByPrimaryKey(Class<E> entityClass, Object primaryKey) throws FinderException {

		if (!checkForLoading()) {
			return null;
		}

		synchronized (entitiesMap) {
			HashMap<Object, E> tableMap = (HashMap<Object, E>) entitiesMap.get(entityClass);

			if (tableMap == null) {
				// An unknown class is reported with the same message as a missing key.
				throw new FinderException(String.format("Unable to find entity that matches primary key %1$s", primaryKey.toString()));
			}

			try {
				// A key that is mapped to null counts as not found and falls through to the
				// exception below.
				if (tableMap.containsKey(primaryKey) && tableMap.get(primaryKey) != null) {
					return (E) CopyObjectUtil.copyObject((E) tableMap.get(primaryKey));
				}
			} catch (Exception ex) {
				throw new FinderException(ex);
			}

		}

		throw new FinderException(String.format("Unable to find entity that matches primary key %1$s", primaryKey.toString()));

	}

	public <E extends Entity> Collection<E> findEntities(Class<E> entityClass, FinderExpression<E> expression) throws FinderException {

		if (!checkForLoading()) {
			return null;
		}

		Collection<E> result = new ArrayList<E>();
		synchronized (entitiesMap) {
			@SuppressWarnings("unchecked")
			HashMap<Object, E> tableMap = (HashMap<Object, E>) entitiesMap.get(entityClass);
			if (tableMap == null) {
				return result;

			}
			try {

				for (E entity : tableMap.values()) {
					// The expression sees the cached instance itself, inside the lock, and only
					// the accepted entities are copied.
					if (expression.acceptEntity(entity)) {
						result.add((E) CopyObjectUtil.copyObject(entity));
					}
				}
				return result;
			} catch (Exception ex) {
				throw new FinderException(ex);
			}
		}
	}

	private String getDatabaseDirectoryName() {
		// Example: a dbDirectory of "/data" on a system that uses "/" gives "/data/database".
		return serverProperties.getDbDirectory() + System.getProperty("file.separator") + "database";
	}

	private String getTableFileNamePrefix(String tableName) {
		// Example: table "lease" gives ".../database/lease_", followed by the key and
		// ".xml".
		return getDatabaseDirectoryName() + System.getProperty("file.separator") + tableName + "_";
	}

	/**
	 * Loads the stored entities of the table in a background thread, or creates
	 * the database directory if it does not exist.
	 */
	private void loadEntities(final String tableName) throws IOException {

		final File dbDirectory = new File(getDatabaseDirectoryName());
		// The directory's existence decides the branch. If it is missing, it is created, no thread
		// starts and the loading counter is left unchanged.
		if (dbDirectory.exists()) {
			synchronized (this) {
				// The counter is raised before start() so that a finder called right after
				// registerTable waits instead of seeing a partly filled cache.
				loading++;
			}
			Thread loadingThread = new Thread() {

				@Override
				public void run() {

					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.log(Level.FINE, String.format("Loading entities for table %1$s", tableName));
					}
					// The counter was incremented before this thread started.
					try {
						for (File leaseFile : dbDirectory.listFiles()) {
							// Files are chosen by name only: the table-name prefix and an ".xml"
							// suffix.
							if (leaseFile.getName().startsWith(tableName) && leaseFile.getName().endsWith(".xml")) {

								Entity entity = null;
								try {
									InputStream fis = new BufferedInputStream(new FileInputStream(leaseFile));
									try {
										XMLDecoder decoder = new XMLDecoder(fis);
										try {
											// Each file holds one object. A decode error or a
											// failed cast is logged, that file is skipped, and the
											// loop moves on to the next file.
											entity = (Entity) decoder.readObject();
										} finally {
											decoder.close();
										}
									} finally {
										fis.close();
									}
								} catch (Exception ex) {
									LOGGER.log(Level.SEVERE, String.format("Error while reading entity %1$s", leaseFile.getName()), ex);
								}

								if (entity != null) {
									if (LOGGER.isLoggable(Level.FINER)) {
										LOGGER.log(Level.FINER, String.format("Loading entity for table %1$s and primary key %2$s", tableName, entity.getPrimaryKey()
												.toString()));
									}
									@SuppressWarnings("unchecked")
									Class<? extends Entity> entityClass = (Class<? extends Entity>) entity.getClass();

									// The entity is cached under its own runtime class and primary
									// key.
									registerEntity(entityClass, entity);
								}
							}
						}
					} finally {
						// The decrement sits in finally so that waiting finders are released even
						// if the loop throws. It locks the outer instance because "this" here is
						// the thread.
						synchronized (FilePersistance.this) {
							loading--;
						}
					}

				}

			};
			loadingThread.start();

		} else {
			dbDirectory.mkdirs();
		}

	}

	/**
	 * Get next ID value for entity
	 */
	@SuppressWarnings("unchecked")
	public <T> T nextPrimaryKey(Class<? extends Entity> tableClass) throws PersistanceException {
		if (keyGeneratorsMap.get(tableClass) == null) {
			throw new PersistanceException(String.format("There is no generator for table %1$s", tableClass));
		}
		return (T) keyGeneratorsMap.get(tableClass).nextPK();
	}

	private <E extends Entity> void registerEntity(Class<? extends Entity> entityClass, E entity) {
		HashMap<Object, E> tableMap = null;
		synchronized (entitiesMap) {
			// Creates the inner map the first time a class gets an entity. After the put, the next
			// get returns that map, so the loop ends.
			while ((tableMap = (HashMap<Object, E>) entitiesMap.get(entityClass)) == null) {
				entitiesMap.put(entityClass, new HashMap<Object, E>());
			}
			// An entity with the same primary key replaces the one cached before it.
			tableMap.put(entity.getPrimaryKey(), entity);
		}
	}

	public void registerTable(String tableName, Class<? extends Entity> tableClass) throws PersistanceException {
		// The class is mapped before loading starts, so checkEntity accepts it at once, even while
		// files are still being read.
		tablesMap.put(tableClass, tableName);
		try {
			loadEntities(tableName);
		} catch (IOException ex) {
			throw new PersistanceException("Error while loading data from persistance storage", ex);
		}
	}

	public void registerTable(String tableName, Class<? extends Entity> tableClass, AutoincrementPK autoPK) throws PersistanceException {
		// Waits for this table's load thread, because the generator must be seeded from the full
		// set of stored keys.
		registerTable(tableName, tableClass);

		if (!checkForLoading()) {
			throw new PersistanceException("Interrupted while loading data from persistance storage");
		}

		synchronized (entitiesMap) {
			// Reads the cache after background loading has finished, so the generator sees
			// all stored keys.
			if (entitiesMap.get(tableClass) != null) {
				// When the table has no cached entities, initializePKGenerator is not called at
				// all.
				autoPK.initializePKGenerator(entitiesMap.get(tableClass).keySet().toArray());
			}
		}

		// The generator is published only after it has been seeded, so nextPrimaryKey cannot reach
		// it any earlier.
		keyGeneratorsMap.put(tableClass, autoPK);
	}

	public void removeEntity(Entity entity) throws PersistanceException {
		checkEntity(entity);
		// The cache is updated before the file is deleted. File.delete does not throw for a
		// missing file, so an entity that has no file is removed without error.
		removeEntityFromMap(entity);

		// Delete from file

		String fileName = getTableFileNamePrefix(tablesMap.get(entity.getClass())) + entity.getPrimaryKey().toString() + ".xml";

		File entityFile = new File(fileName);
		entityFile.delete();
	}

	private void removeEntityFromMap(Entity entity) {
		synchronized (entitiesMap) {
			// The lookup uses the entity's runtime class, the same key that registerEntity uses.
			HashMap<Object, ? extends Entity> tableMap = entitiesMap.get(entity.getClass());
			if (tableMap != null) {
				tableMap.remove(entity.getPrimaryKey());
			}
		}
	}

	/**
	 * Behaves like addEntity: it replaces the cached entry and overwrites the file of the same
	 * name.
	 */
	public void updateEntity(Entity entity) throws PersistanceException {
		checkEntity(entity);
		registerEntity(entity.getClass(), entity);
		try {
			writeEntity(entity);
		} catch (IOException ex) {
			throw new PersistanceException("Error while updating entity on persistance storage", ex);
		}
	}

	private void writeEntity(Entity entity) throws IOException {

		// Example: table "lease" and key 42 give ".../database/lease_42.xml", the same name that
		// removeEntity deletes.
		String fileName = getTableFileNamePrefix(tablesMap.get(entity.getClass())) + entity.getPrimaryKey().toString() + ".xml";

		// FileOutputStream truncates an existing file, so an update fully replaces the earlier
		// XML.
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			XMLEncoder xmlEncoder = new XMLEncoder(fos);
			try {
				xmlEncoder.writeObject(entity);
				xmlEncoder.flush();
			} finally {
				// Closing the encoder finishes the XML document. The outer finally closes the
				// stream even if creating the encoder fails.
				xmlEncoder.close();
				fos.flush();
			}
		} finally {
			fos.close();
		}
	}

}
