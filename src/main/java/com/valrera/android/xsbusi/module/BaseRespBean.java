/*
 * Code and message strings of a server answer, with no payload.
 */
package com.valrera.android.xsbusi.module;

public class BaseRespBean {
    public String code;
    public String msg;
}
