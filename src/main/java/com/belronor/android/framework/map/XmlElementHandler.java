/*
 * Base class for XML listeners that handle either the parser's root element or a named child of
 * it. Overriding getChildElementName picks the child. The default marker name keeps root mode,
 * where this object's own start and end reach onElementStart and onElementEnd. Subclasses bind
 * deeper elements in bindChildren.
 */
package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.ElementListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;

public abstract class XmlElementHandler<T> implements ElementListener, XmlListener, StartHandler, FinishHandler {
	protected static final List<String> supportedLocales = Collections.unmodifiableList(Arrays.asList(
	        "en",
	        "es"
	));

	protected String getChildElementName() {
		return "root_element_marker";
	}
	
	private boolean isRoot = false;
	
	@Override
	public final void initElement(Element element) {
		isRoot = "root_element_marker".equals(getChildElementName());
		
		if (!isRoot) {
			// In child mode the hooks fire from a listener on the child, and end passes
			// createResult(); in root mode end passes null instead.
			element = element.getChild(getChildElementName());
			
			element.setElementListener(new ElementListener() {

				@Override
				public void start(Attributes attributes) {
					onElementStart(attributes);
				}

				@Override
				public void end() {
					onElementEnd(createResult());
				}
			});
		}
		
		bindChildren(element);
	}

	protected void onElementEnd(T result) {
		
	}
	
	protected void onElementStart(Attributes attrs) {
		
	}

	protected T createResult() {
		return null;
	}

	protected abstract void bindChildren(Element element);
	
    @Override
    public void onAfterParse() {

    }
    
    @Override
    public void onBeforeParse() {

    }

	@Override
	public final void end() {
		if (isRoot) {
			onElementEnd(null);
		}
	}

	@Override
	public final void start(Attributes attrs) {
		if (isRoot) {
			onElementStart(attrs);
		}
	}
}
