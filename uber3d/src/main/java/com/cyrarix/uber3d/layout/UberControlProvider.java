/*
 * Creates the control of a layout component, which must be an UberComponent. The control is built
 * from the component's viewer model and the component itself.
 */
package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.config.PolymorphicConfiguration;
import com.cyrarix.layout.LayoutComponent;
import com.cyrarix.layout.basic.AbstractControl;
import com.cyrarix.layout.structure.LayoutControlProvider;

/**
 * Creates the {@link UberControl} of an {@link UberComponent}.
 */
public class UberControlProvider implements LayoutControlProvider {

	/**
	 * Configuration of {@link UberControlProvider}.
	 */
	public interface Config extends PolymorphicConfiguration<UberControlProvider> {
		/**
		 * Because of this default, a configuration that names no class still instantiates
		 * UberControlProvider.
		 */
		@Override
		default Class<? extends UberControlProvider> getImplementationClass() {
			return UberControlProvider.class;
		}
	}

	@Override
	public AbstractControl createLayoutControl(LayoutComponent component) {
		// Any other component type fails here with ClassCastException.
		UberComponent uberComponent = (UberComponent) component;
		return new UberControl(uberComponent.getViewerModel(), uberComponent);
	}

}
