/*
 * List that lowercases and trims each string on add, contains and remove, so lookups ignore case
 * and surrounding spaces; e.g. " Abc" matches "abc".
 */
package com.braritro.framework.client;

import java.util.ArrayList;

public class LowerCaseStringList extends ArrayList<String> {

  static private final long serialVersionUID = -1280969746397597417L;

  public LowerCaseStringList() {
  }

  @Override
  public boolean add(String o) {
    return super.add(o.toLowerCase().trim());
  }

  @Override
  public boolean contains(Object o) {
    return super.contains(((String) o).toLowerCase().trim());
  }

  @Override
  public boolean remove(Object o) {
    return super.remove(((String) o).toLowerCase().trim());
  }
}
