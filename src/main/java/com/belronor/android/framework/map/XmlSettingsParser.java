/*
 * Wraps an android.sax RootElement whose name a subclass supplies. Each registered listener binds
 * itself to the root and joins the before-parse list, the after-parse list and the root's
 * dispatcher. parseXml runs every onBeforeParse in registration order, parses the stream as UTF-8,
 * then runs every onAfterParse.
 */
package com.belronor.android.framework.map;

import android.sax.ElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

abstract class XmlSettingsParser {
	private final RootElement rootElement;
	private final ElementDispatcher elementDispatcher;
	private final List<FinishHandler> finishHandlers = new ArrayList<>();
	private final List<StartHandler> startHandlers = new ArrayList<>();

	private void addStartHandler(StartHandler startHandler) {
		startHandlers.add(startHandler);
	}

	private void addFinishHandler(FinishHandler finishHandler) {
		finishHandlers.add(finishHandler);
	}

	private void notifyFinished() {
		for (FinishHandler finishHandler: finishHandlers) {
			finishHandler.onAfterParse();
		}
	}

	private void notifyStarted() {
		for (StartHandler startHandler: startHandlers) {
			startHandler.onBeforeParse();
		}
	}

	abstract String getRootElementName();

	XmlSettingsParser() {
		// The abstract getRootElementName runs in the constructor, before subclass fields are set.
		rootElement = new RootElement(getRootElementName());
		elementDispatcher = new ElementDispatcher();

		rootElement.setElementListener(elementDispatcher);
	}

	public void registerListener(XmlListener listener) {
		if (listener != null) {
			listener.initElement(rootElement);

			// A listener must also implement FinishHandler, StartHandler and ElementListener, or
			// these casts throw after initElement has already run.
			addFinishHandler((FinishHandler) listener);
			addStartHandler((StartHandler) listener);

			elementDispatcher.addElementListener((ElementListener) listener);
		}
	}

	void parseXml(InputStream inputStream) throws IOException, SAXException {
		notifyStarted();
		
		Xml.parse(inputStream, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		
		// Skipped when parsing throws, so onAfterParse runs only after a completed parse.
		notifyFinished();
	}
}
