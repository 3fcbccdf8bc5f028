/*
 * Adds to the inbox dialog message a list of buttons. Each button has a label, the ActionMessage
 * it answers with, and a selected flag that the Selectable methods read and set.
 */
package br.com.solvovia.ilocate.app.model.communication;

import java.io.Serializable;
import java.util.List;

/**
 * An inbox message with answer buttons.
 */
public class CustomDialogMessage extends DialogMessage implements Serializable {

    private List<Button> buttons;

    public List<Button> getButtons() {
        return buttons;
    }

    public static class Button implements Selectable {
        private String text;
        private ActionMessage action;
        /**
         * Starts false, as any boolean field does, until setSelected changes it.
         */
        private boolean selected;

        public String getText() {
            return text;
        }

        public ActionMessage getAction() {
            return action;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
