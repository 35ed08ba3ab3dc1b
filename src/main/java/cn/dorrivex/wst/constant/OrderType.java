/*
 * Declares an enum with no constants, so it has no values to use.
 */
package cn.dorrivex.wst.constant;

public enum OrderType {
    ;
}
