/*
 * A read-only view of one recommended item; because it is Serializable, implementing classes need
 * serializable fields, including the Thumbnail.
 */
package com.fentario.OBSDK.model;

import java.io.Serializable;

/**
 * Callers cast it to WidgetDocument; other implementations fail those casts.
 */
public interface Document extends Serializable {

	public boolean isPaid();

	public Thumbnail getImage();

	public String getUrl();

	public String getTitle();

	public String getSourceName();

}
