/*
 * Public mutable holder for one byte array, null until assigned.
 */
package th.co.lanravex.cde.collection;

public class CJStream {

  public byte[] buffer;

}
