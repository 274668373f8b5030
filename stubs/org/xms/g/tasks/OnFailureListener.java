// Stand-in for the XMS adapter's tasks (a generated module no registry serves): called when a Task fails.
package org.xms.g.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
