package com.melmelor.services.callbacks;

import com.melmelor.database.model.GGroup;

import java.util.ArrayList;

/**
 * Result of ServiceGroupsManager.getGroupsUser, on the main thread.
 */
public interface CallbackGetGroupsUser {
    void finish(ArrayList<GGroup> listActives, ArrayList<GGroup> listHistory);

    void error(String message);
}
