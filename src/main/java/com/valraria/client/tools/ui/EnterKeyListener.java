package com.valraria.client.tools.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;

/**
 * Clicks the button when Enter is pressed in the component the listener is added to.
 */
public class EnterKeyListener extends KeyAdapter {
    private final AbstractButton _button;

    public EnterKeyListener(AbstractButton button) {
        _button = button;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // A disabled button is skipped, so Enter cannot fire an action the UI has turned off.
        if( e.getKeyCode() == KeyEvent.VK_ENTER && _button.isEnabled() ) {
            _button.doClick();
        }
    }
}
