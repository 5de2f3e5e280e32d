package com.braritro.powerpro.agent.persistence;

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

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps entities in the in-memory tables of PersistenceAdapter and mirrors each one to its own XML
 * file named table prefix plus primary key plus ".xml" in the database directory.
 */
@Singleton
@PersistenceType(PersistenceTypeEnum.FILE)
public class FilePersistence extends PersistenceAdapter {

	@Inject
	Logger logger;
	/**
	 * Count of background loader threads still running; finders busy-wait until it drops to zero
	 * so they do not see a half-loaded table.
	 */
	private volatile int loading = 0;

	@Override
	public <E extends Entity<?, ?>> E persist(E entity) throws PersistenceException {
		// The in-memory registration and its checks run first, so an entity that fails them is
		// never written to disk.
		entity = super.persist(entity);
		try {
			writeEntity(entity);
		} catch (IOException ex) {
			throw new PersistenceException("Error while storing entity on persistence storage", ex);
		}
		return entity;
	}

	@Override
	public <E extends Entity<E, ?>> Collection<E> findAll(Class<E> entityClass) throws FinderException {
		// A null result here means the wait for loading was interrupted, not that the table is
		// empty.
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
	 * Polls every millisecond while any loader runs; returns false only when interrupted, so
	 * callers return null instead of results.
	 */
	private boolean checkForLoading() {
		try {
			while (loading > 0) {
				Thread.sleep(1);
			}
		} catch (InterruptedException ex1) {
			return false;
		}
		return true;
	}

	/**
	 * Attempts to lookup an entity of the passed entity class with the provided primary key.
	 * 
	 * @param entityClass the class of the entity to find
	 * @param primaryKey the primary key of the entity to find
	 * @return an entity of the provided entity class with the provided primary key or null if waiting for the loading of entities was interrupted
	 * @throws FinderException if there is no entity of the given entity class with the provided primary key
	 */
	@Override
	public <E extends Entity<E, ?>> E find(Class<E> entityClass, Object primaryKey) throws FinderException {
		if (!checkForLoading()) {
			return null;
		}
		return super.find(entityClass, primaryKey);
	}

	/**
	 * Searches the table of entities of the provided class for entities that match the provided finder expression.
	 * 
	 * @param entityClass the class of the entity to find
	 * @param expression the finder expression to be applied on the table of entities of the given class
	 * @return a collection of entities that match the provided finder expression or an empty collection if no such entity is found
	 * @throws FinderException
	 */
	@Override
	public <E extends Entity<E, ?>> Collection<E> findEntities(Class<E> entityClass, FinderExpression<E> expression) throws FinderException {
		if (!checkForLoading()) {
			return null;
		}
		return super.findEntities(entityClass, expression);
	}

	private String getTableFileNamePrefix(String tableName) {
		// Example: data directory "/d" and table "user" give "/d/database/user_" on a system whose
		// separator is "/".
		return getDatabaseDirectoryName() + System.getProperty("file.separator") + tableName + "_";
	}

	/**
	 * Loading runs on its own thread, so registerTable returns before the entities are in memory;
	 * the finders wait on the loading counter to cover that gap.
	 */
	private <E extends Entity<E, Object>> void loadEntities(final String tableName) throws IOException {
		final File dbDirectory = new File(getDatabaseDirectoryName());
		if (dbDirectory.exists()) {
			// The counter is raised before the thread starts, so a finder called right after
			// registerTable returns waits for it.
			synchronized (this) {
				loading++;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, String.format("Loading entities for table %1$s", tableName));
					}
					try {
						File[] dbFiles = dbDirectory.listFiles();
						// listFiles returns null when the directory cannot be read; the finally
						// block still lowers the counter.
						if (dbFiles == null) {
							return;
						}
						for (File leaseFile : dbFiles) {
							String leaseFileName = leaseFile.getName();
							// Matching is by table-name prefix and ".xml" suffix, so a table whose
							// name begins with another table's name also picks up that table's
							// files.
							if (leaseFileName.startsWith(tableName) && leaseFileName.endsWith(".xml")) {
								E entity = null;
								try {
									InputStream fis = new BufferedInputStream(new FileInputStream(leaseFile));
									try {
										XMLDecoder decoder = new XMLDecoder(fis);
										try {
											entity = (E) decoder.readObject();
										} finally {
											decoder.close();
										}
									} finally {
										fis.close();
									}

								} catch (IOException ex) {
									// A file that cannot be read is logged and skipped; the
									// remaining files are still loaded.
									logger.log(Level.SEVERE, String.format("Error while reading entity %1$s", leaseFileName), ex);
								} catch (RuntimeException ex) {
									logger.log(Level.SEVERE, String.format("Error while reading entity %1$s", leaseFileName), ex);
								}
								if (entity != null) {
									if (logger.isLoggable(Level.FINER)) {
										String msg = String.format("Loading entity for table %1$s and primary key %2$s", tableName, entity.primaryKey().toString());
										logger.log(Level.FINER, msg);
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
			}).start();
		} else {
			// Nothing to load on a first run, so only the directory is created for later writes.
			dbDirectory.mkdirs();
		}
	}

	@Override
	public <E extends Entity<E, ?>> void registerTable(String tableName, Class<E> tableClass) throws PersistenceException {
		super.registerTable(tableName, tableClass);
		try {
			loadEntities(tableName);
		} catch (IOException ex) {
			throw new PersistenceException("Error while loading data from persistence storage", ex);
		}
	}

	/**
	 * Removes the given entity.
	 * 
	 * @param entity the entity to be removed
	 * @throws PersistenceException
	 */
	@Override
	public void removeEntity(Entity<?, ?> entity) throws PersistenceException {
		super.removeEntity(entity);
		// Must use the same prefix and key as writeEntity, or the file of the entity
		// is not found and stays on disk.
		String fileName = getTableFileNamePrefix(getTablesMap().get(getEntityClass(entity)));
		fileName += entity.primaryKey().toString() + ".xml";
		File entityFile = new File(fileName);
		// The result of delete is ignored, so a file that cannot be removed is loaded again on the
		// next start.
		entityFile.delete();
	}

	/**
	 * Registers the given entity under its primary key and writes it to the persistence storage.
	 * @param <E> the entity class
	 * @param entity the entity to be stored
	 * @return the entity that was stored
	 * @throws PersistenceException
	 */
	@Override
	public <E extends Entity<?, ?>> E merge(E entity) throws PersistenceException {

		entity = super.merge(entity);

		try {
			writeEntity(entity);
		} catch (IOException ex) {
			throw new PersistenceException("Error while updating entity on persistence storage", ex);
		}

		return entity;
	}

	private void writeEntity(Entity<?, ?> entity) throws IOException {
		String fileName = getTableFileNamePrefix(getTablesMap().get(getEntityClass(entity)));
		fileName += entity.primaryKey().toString() + ".xml";

		// Opening the stream truncates any earlier file of the same entity, so merge overwrites it
		// in place.
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			XMLEncoder xmlEncoder = new XMLEncoder(fos);
			try {
				xmlEncoder.writeObject(entity);
				xmlEncoder.flush();
			} finally {
				xmlEncoder.close();
				fos.flush();
			}
		} finally {
			fos.close();
		}
	}
}
