package com.braritro.powerpro.agent.persistence;

import com.braritro.powerpro.agent.BaseServerProperties;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps every entity in memory and mirrors each one to its own XML file named table_KEY.xml in the
 * database directory.
 */
public class FilePersistence extends PersistenceAdapter {

	private static final Logger LOGGER = Logger.getLogger(FilePersistence.class.getName());
	/**
	 * Count of background table loads in progress; finders wait until it drops to zero. It is
	 * changed only while holding this instance's lock.
	 */
	volatile int loading = 0;

	public FilePersistence(final BaseServerProperties serverProperties) {
		super(serverProperties);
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
		// The in-memory map is updated first, so a failed file write leaves the entity registered
		// in memory but not on disk.
		entity = super.persist(entity);
		try {
			writeEntity(entity);
		} catch (IOException ex) {
			throw new PersistenceException("Error while storing entity on persistence storage", ex);
		}
		return entity;
	}

	@Override
	public <E extends Entity<E, ?>> Collection<E> findAll(final Class<E> entityClass) throws FinderException {
		// An interrupted wait makes this return null rather than an empty collection.
		if (!checkForLoading()) {
			return null;
		}
		return super.findAll(entityClass);
	}

	@Override
	protected void awaitLoading() throws PersistenceException {
		if (!checkForLoading()) {
			throw new PersistenceException("Interrupted while loading data from persistence storage");
		}
	}

	/**
	 * Waits until no table is being loaded
	 * 
	 * @return false if the wait was interrupted, true otherwise
	 */
	private boolean checkForLoading() {
		try {
			// Busy-waits in 1 ms steps until every load thread has finished registering its
			// entities.
			while (loading > 0) {
				Thread.sleep(1);
			}
		} catch (final InterruptedException ex) {
			return false;
		}
		return true;
	}

	@Override
	public <E extends Entity<E, ?>> E find(final Class<E> entityClass, final Object primaryKey) throws FinderException {
		if (!checkForLoading()) {
			return null;
		}
		return super.find(entityClass, primaryKey);
	}

	@Override
	public <E extends Entity<E, ?>> Collection<E> findEntities(final Class<E> entityClass,
	        final FinderExpression<E> expression) throws FinderException {
		if (!checkForLoading()) {
			return null;
		}
		return super.findEntities(entityClass, expression);
	}

	private String getTableFileNamePrefix(final String tableName) {
		// For table "user" this yields "<dbDir>/database/user_", to which the key and
		// ".xml" are appended.
		return getDatabaseDirectoryName() + System.getProperty("file.separator") + tableName + "_";
	}

	/**
	 * Loads all entities of the received table from the persistence storage to
	 * memory in a background thread. If the database directory does not exist,
	 * it is created instead.
	 * 
	 * @param tableName
	 *            - name of the table
	 * @throws IOException
	 */
	private void loadEntities(final String tableName) throws IOException {
		final File dbDirectory = new File(getDatabaseDirectoryName());
		// An existing directory is loaded asynchronously, so registerTable returns before its
		// entities are in memory.
		if (dbDirectory.exists()) {
			synchronized (this) {
				loading++;
			}
			new Thread() {

				@Override
				public void run() {
					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.log(Level.FINE, String.format("Loading entities for table %1$s", tableName));
					}
					// The counter was raised before this thread started, so finders wait for it.
					try {
						final File[] dbFiles = dbDirectory.listFiles();
						for (final File dbFile : dbFiles) {
							// Matches by prefix only, so table "user" also picks up files of a
							// table such as "users".
							if (dbFile.getName().startsWith(tableName) && dbFile.getName().endsWith(".xml")) {
								Entity<?, ?> entity = null;
								try {
									final InputStream fis = new BufferedInputStream(new FileInputStream(dbFile));
									try {
										final XMLDecoder decoder = new XMLDecoder(fis);
										try {
											entity = (Entity<?, ?>) decoder.readObject();
										} finally {
											decoder.close();
										}
									} finally {
										fis.close();
									}
								} catch (final IOException | RuntimeException ex) {
									LOGGER.log(Level.SEVERE,
									        String.format("Error while reading entity %1$s", dbFile.getName()), ex);
								}
								if (entity != null) {
									if (LOGGER.isLoggable(Level.FINER)) {
										LOGGER.log(Level.FINER, String.format("Loading entity for table %1$s and primary key %2$s", tableName,
										        entity.primaryKey().toString()));
									}
									registerEntity(entity);
								}
							}
						}
					} finally {
						synchronized (FilePersistence.this) {
							loading--;
						}
					}
				}
			}.start();
		} else {
			// With no directory there is nothing to load; it is created so later writes can
			// succeed.
			dbDirectory.mkdirs();
		}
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
		// The table must be in the map before loading, since writes and key lookups use it to
		// build file names.
		super.registerTable(tableName, tableClass);
		try {
			loadEntities(tableName);
		} catch (final IOException ex) {
			throw new PersistenceException("Error while loading data from persistence storage", ex);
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
		// The file name uses getTablesMap().get(entity.getClass()) directly, without resolving
		// proxy classes as checkEntity does.
		final String fileName = getTableFileNamePrefix(getTablesMap().get(entity.getClass())) + entity.primaryKey().toString()
		        + ".xml";
		final File entityFile = new File(fileName);
		// The result of delete is ignored; a file left behind is loaded again at the next start.
		entityFile.delete();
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
		entity = super.merge(entity);
		try {
			writeEntity(entity);
		} catch (final IOException ex) {
			throw new PersistenceException("Error while updating entity on persistence storage", ex);
		}
		return entity;
	}

	/**
	 * Writes the received entity as XML to its table file
	 * 
	 * @param entity
	 * @throws IOException
	 */
	private void writeEntity(final Entity<?, ?> entity) throws IOException {
		final String fileName = getTableFileNamePrefix(getTablesMap().get(entity.getClass())) + entity.primaryKey().toString()
		        + ".xml";
		final FileOutputStream fos = new FileOutputStream(fileName);
		try {
			final XMLEncoder xmlEncoder = new XMLEncoder(fos);
			try {
				xmlEncoder.writeObject(entity);
				xmlEncoder.flush();
			} finally {
				// Closing the encoder finishes the XML document; the file is incomplete until this
				// runs.
				xmlEncoder.close();
				fos.flush();
			}
		} finally {
			fos.close();
		}
	}

}
