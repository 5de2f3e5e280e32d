/*
 * Set that lowercases and trims each string before add, contains and remove, so " ABC " and "abc"
 * count as one element.
 */
package com.braritro.framework.client;

import java.util.HashSet;

public class LowerCaseStringSet extends HashSet<String> {

  static private final long serialVersionUID = 3835210964438420369L;

  public LowerCaseStringSet() {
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
