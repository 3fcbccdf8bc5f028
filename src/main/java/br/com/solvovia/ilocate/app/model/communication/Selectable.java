/*
 * Marks a serializable object whose selected state can be read and changed.
 */
package br.com.solvovia.ilocate.app.model.communication;

import java.io.Serializable;

public interface Selectable extends Serializable {
	public boolean isSelected();
	public void setSelected(boolean selected);
}
