/*
 * Mutable holder for five strings, with setters that return the holder so calls can be chained, as
 * in new ValueHolder().setKey(k).setValue(v). Equality and hashing use only key, so two holders
 * with the same key but a different title, value, label or extra count as equal. A set or map of
 * holders therefore keeps one entry per key.
 */
package com.orange.vode.fr.vode.utils;

public class ValueHolder
{
  private String title;

  private String key;

  private String value;

  private String label;

  private String extra;

  public ValueHolder setTitle(String title)
  {
    this.title = title;

    return this;
  }

  public String getTitle()
  {
    return title;
  }

  public ValueHolder setKey(String key)
  {
    this.key = key;

    return this;
  }

  public String getKey()
  {
    return key;
  }

  public ValueHolder setValue(String value)
  {
    this.value = value;

    return this;
  }

  public String getValue()
  {
    return value;
  }

  public ValueHolder setLabel(String label)
  {
    this.label = label;

    return this;
  }

  public String getLabel()
  {
    return label;
  }

  public ValueHolder setExtra(String extra)
  {
    this.extra = extra;

    return this;
  }

  public String getExtra()
  {
    return extra;
  }

  @Override
  public boolean equals(Object o)
  {
    boolean result = true;
    if (this != o)
    {
      if (!(o instanceof ValueHolder))
      {
        result = false;
      }
      else
      {
        ValueHolder oh = (ValueHolder)o;
        // Two null keys count as equal, and a null key never equals a non-null one.
        if (key != null)
        {
          if (!key.equals(oh.key))
          {
            result = false;
          }
        }
        else if (oh.key != null)
        {
          result = false;
        }
      }
    }

    return result;
  }

  @Override
  public int hashCode()
  {
    int result = 17;
    // Hashes the same single field that equals compares, so equal holders get equal hashes; a null
    // key gives 31 * 17 + 0 = 527.
    result = 31 * result + (key == null ? 0 : key.hashCode());
    return result;
  }
}
