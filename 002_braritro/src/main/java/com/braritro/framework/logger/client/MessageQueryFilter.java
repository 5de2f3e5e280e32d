/*
 * Serializable holder of criteria for selecting log messages: a set of levels, a list of name
 * filters, a cutoff time guarded by a flag, a message count and keywords. It only stores values
 * and holds no matching logic.
 */
package com.braritro.framework.logger.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class MessageQueryFilter
		implements Serializable
{
 /**
  * Returns the live set, as getNameFilters and getKeywords return their lists, so callers add
  * entries straight into the filter.
  */
 public Set<Level> getLevels()
  {
	return this.levels;
  }

  private Set<Level> levels = new HashSet();
  private List<MessageNameFilter> nameFilters = new ArrayList();
  private boolean useTimeFilter;
  private long beforeTime;
  private int messageCount;
  private List<String> keywords = new ArrayList();

  public long getBeforeTime()
  {
    return this.beforeTime;
  }

  public void setBeforeTime(long beforeTime)
  {
    this.beforeTime = beforeTime;
  }

  public void setUseTimeFilter(boolean useTimeFilter)
  {
    this.useTimeFilter = useTimeFilter;
  }

  public void setMessageCount(int messageCount) {
    this.messageCount = messageCount;
  }

  public void addLevel(Level level) {
    this.levels.add(level);
  }

  public int getMessageCount()
  {
    return this.messageCount;
  }

  public List<MessageNameFilter> getNameFilters() {
    return this.nameFilters;
  }

  public boolean isUseTimeFilter()
  {
    return this.useTimeFilter;
  }

  public List<String> getKeywords() {
    return this.keywords;
  }
}
