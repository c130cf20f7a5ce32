/*
 * A Serializable type with no fields, so an instance carries no data beyond its type.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

public class SearchData implements Serializable
{
	private static final long serialVersionUID = 8232735236283832734L;
}
