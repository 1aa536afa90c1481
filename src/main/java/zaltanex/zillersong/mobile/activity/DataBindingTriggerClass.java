/*
 * Declares an empty public class with no members of its own.
 */
package zaltanex.zillersong.mobile.activity;

public class DataBindingTriggerClass {
}
