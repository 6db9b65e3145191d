package com.garnenix.membersapp.common;

/**
 * Permite a los fragmentos que lo implementan
 * notificar a los activities que contienen que el usuario quiere avanzar o retroceder.
 */
public interface Navegable {
    /**
     * The containing activity decides what advancing or going back does.
     */
    void onContinue();
    void onCancel();
}
