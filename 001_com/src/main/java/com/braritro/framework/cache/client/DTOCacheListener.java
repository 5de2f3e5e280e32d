package com.braritro.framework.cache.client;

import java.util.Collection;

/**
 * El interface DTOCacheListener permite que objetos que deseen conocer los cambios en la caché de DTOs puedan ser notificados por los mismos.
 *
 **/
public interface DTOCacheListener<PK extends Number> {

	/**
	 * Se utiliza para notificar que un objeto es eliminado de la caché
	 * @param cacheClass clase del objeto al que pertenece la clave primaria.
	 * @param primaryKey clave primaria del objeto eliminado.
	 */
	public void objectRemoved(Class<?> cacheClass, PK primaryKey);

	/**
	 * Se utiliza para notificar que un conjunto de objetos son eliminados de la caché
	 * @param cacheClass clase de los objetos a los que pertenecen las claves primarias.
	 * @param primaryKey claves primarias de los objetos eliminados.
	 */
	public void objectsRemoved(Class<?> cacheClass, Collection<PK> primaryKey);

	/**
	 * Se utiliza para notificar que un objeto es modificado en la cache
	 *
	 * @param cacheClass clase del objeto que se va a modificar
	 * @param primaryKey clave primaria del objeto modificado
	 * @param entering usada para indicar que el objeto se está entrando en un estado de modificaciones, o se esta saliendo de dicho estado.
	 */
	public void objectModified(Class<?> cacheClass, PK primaryKey, boolean entering);

	/**
	 * Se utiliza para notificar que un conjunto de objetos es modificado en la cache
	 * @param cacheClass clase de los objetos a los que pertenecen las claves primarias.
	 * @param primaryKey claves primarias de los objetos modificados.
	 * @param entering usada para indicar que el objeto se está entrando en un estado de modificaciones, o se esta saliendo de dicho estado.
	 */
	public void objectsModified(Class<?> cacheClass, Collection<PK> primaryKey, boolean entering);
}
