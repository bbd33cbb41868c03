package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.TextElementListener;

import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.a.Setting;
import com.belronor.android.framework.map.settings.a.SettingFactory;
import com.belronor.android.framework.map.settings.a.SettingFilter;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The feature switches of the map configs, e.g.
 * {@code <Features><Feature key="PastFutureLooping" state="enabled" name="..."/></Features>}.
 * A later file's switch replaces an earlier one with the same key. Not the layer of
 * settings.layers.LayerSettings.
 */
class LayerSettings extends MapSettingsBase implements SettingFilter {
	private final Map<String, Setting> settings = new HashMap<>();

	LayerSettings(Context context, SettingsProvider settingsProvider, SharedPreferences preferences) {
		super(context, settingsProvider, preferences);
	}

	/**
	 * True when the switch of that key is there and enabled.
	 */
	@Override
	public boolean matches(String key) {
		Setting setting = settings.get(key);
		return setting != null && setting.isEnabled();
	}

	@Override
	public XmlListener createListener() {
		return new XmlElementHandler<Void>() {
			@Override
			protected void bindChildren(Element element) {
				Element feature = element.getChild("Features").getChild("Feature");
				feature.setTextElementListener(new TextElementListener() {
					private Attributes attributes;

					@Override
					public void start(Attributes attributes) {
						// copied, since the parser reuses its attributes object
						this.attributes = new AttributesImpl(attributes);
					}

					@Override
					public void end(String body) {
						String key = attributes.getValue("", "key");
						settings.put(key, SettingFactory.createSetting(attributes.getValue("", "name"),
								attributes.getValue("", "state"), key, attributes.getValue("", "extra"), body));
					}
				});
			}
		};
	}
}
