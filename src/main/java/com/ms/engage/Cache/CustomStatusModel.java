/*
 * A named status option with selection and visibility flags; toString returns the name, and
 * equality compares names ignoring case.
 */
package com.ms.engage.Cache;

public class CustomStatusModel {
	public String name;
	public boolean isSelected;
	public boolean isVisible;
	
	public CustomStatusModel(String name) {
		super();
		this.name = name;
		// isVisible is not set here and so starts false, like isSelected.
		isSelected = false;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null) {
			// The exact-class check means a subclass instance never equals a CustomStatusModel.
			if (o.getClass().equals(CustomStatusModel.class)) {
				CustomStatusModel customStatusModel = (CustomStatusModel) o;
				if (customStatusModel.toString().equalsIgnoreCase(name))
					return true;
				else
					return false;
			} else
				return false;
		} else {
			return false;
		}
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

}
