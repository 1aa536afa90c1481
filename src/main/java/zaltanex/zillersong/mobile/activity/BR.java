/*
 * Data binding id table; _all, with id 0, stands for every bindable property.
 */
package zaltanex.zillersong.mobile.activity;

public class BR {
  public static final int _all = 0;
}
