/*
 * A serializable pair of a code and a name, kept in public fields.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

/**
 *  快递
 */
public class ExpressModel  implements Serializable{
	public String code;
	public String name;
}
