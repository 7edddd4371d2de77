/*
 * Empty activity that takes all its behavior from Base.
 */
package belvaNia.activity;

public class OrderList extends Base {}
