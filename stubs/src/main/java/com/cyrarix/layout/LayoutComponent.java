// Stand-in for the host framework: component with channels and control.
package com.cyrarix.layout;

import com.cyrarix.basic.Log;
import com.cyrarix.basic.col.TypedAnnotatable;
import com.cyrarix.basic.config.ConfigurationItem;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.PolymorphicConfiguration;
import com.cyrarix.basic.config.misc.TypedConfigUtil;
import com.cyrarix.layout.basic.AbstractControl;
import com.cyrarix.layout.channel.ChannelSPI;
import com.cyrarix.layout.channel.ComponentChannel;
import com.cyrarix.layout.structure.LayoutControlProvider;
import com.cyrarix.layout.toolbar.ToolBar;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LayoutComponent extends TypedAnnotatable {

	public interface Config extends ConfigurationItem {

		String getName();

		PolymorphicConfiguration<LayoutControlProvider> getComponentControlProvider();
	}

	public static final String MODEL = "model";

	public static final String SELECTION = "selection";

	public static final Map<String, ChannelSPI> MODEL_AND_SELECTION_CHANNEL =
		channels(Collections.emptyMap(), new ChannelSPI(MODEL, null), new ChannelSPI(SELECTION, null));

	private final Config _config;

	private Map<String, ComponentChannel> _channels;

	private ToolBar _toolBar;

	private boolean _visible = true;

	private AbstractControl _control;

	protected LayoutComponent(InstantiationContext context, Config config) {
		_config = config;
	}

	protected static Map<String, ChannelSPI> channels(Map<String, ChannelSPI> channels, ChannelSPI... additional) {
		Map<String, ChannelSPI> result = new LinkedHashMap<>(channels);
		for (ChannelSPI channel : additional) {
			result.put(channel.getName(), channel);
		}
		return Collections.unmodifiableMap(result);
	}

	public Config getConfig() {
		return _config;
	}

	public String getName() {
		return _config.getName();
	}

	protected Map<String, ChannelSPI> programmaticChannels() {
		return MODEL_AND_SELECTION_CHANNEL;
	}

	public ComponentChannel getChannel(String name) {
		if (_channels == null) {
			_channels = new HashMap<>();
			for (ChannelSPI channel : programmaticChannels().values()) {
				_channels.put(channel.getName(), new ComponentChannel(this, channel.getInitialValue()));
			}
		}
		return _channels.get(name);
	}

	/** No other components to link to in the stand-in. */
	public void linkChannels(Log log) {
	}

	public Object getModel() {
		return getChannel(MODEL).get();
	}

	/** Sets the model; false if it is equal to the current one. */
	public boolean setModel(Object newModel) {
		Object oldModel = getModel();
		if (!getChannel(MODEL).set(newModel)) {
			return false;
		}
		afterModelSet(oldModel, newModel);
		return true;
	}

	protected void afterModelSet(Object oldModel, Object newModel) {
	}

	public ComponentChannel selectionChannel() {
		return getChannel(SELECTION);
	}

	public Object getSelected() {
		return selectionChannel().get();
	}

	public boolean setSelected(Object selection) {
		return selectionChannel().set(selection);
	}

	public void clearSelection() {
		setSelected(null);
	}

	/** Runs doValidateModel until it is true, at most 100 times. */
	public void validateModel(DisplayContext context) {
		for (int round = 0; round < 100; round++) {
			if (doValidateModel(context)) {
				return;
			}
		}
		throw new IllegalStateException("Component '" + getName() + "' does not become valid.");
	}

	protected boolean doValidateModel(DisplayContext context) {
		return true;
	}

	public ToolBar getToolBar() {
		return _toolBar;
	}

	public void setToolBar(ToolBar toolBar) {
		ToolBar oldValue = _toolBar;
		_toolBar = toolBar;
		onSetToolBar(oldValue, toolBar);
	}

	protected void onSetToolBar(ToolBar oldValue, ToolBar newValue) {
	}

	public void setVisible(boolean visible) {
		boolean wasVisible = _visible;
		_visible = visible;
		if (wasVisible && !visible) {
			becomingInvisible();
		}
	}

	protected void becomingInvisible() {
	}

	/** The configured provider's control, made once. */
	public AbstractControl getControl() {
		if (_control == null) {
			LayoutControlProvider provider = TypedConfigUtil.createInstance(_config.getComponentControlProvider());
			_control = provider.createLayoutControl(this);
		}
		return _control;
	}
}
