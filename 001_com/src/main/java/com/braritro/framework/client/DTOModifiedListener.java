package com.braritro.framework.client;

import com.braritro.framework.client.base.NumberIdDTO;

/**
 * Listener that is called when dto instance is modified.
 */
public interface DTOModifiedListener {
  /**
   * Receives the modified DTO instance.
   */
  public void dtoModified(NumberIdDTO<?> dto);
}
