// Stand-in for the XMS adapter's tasks (a generated module no registry serves): called when a Task completes.
package org.xms.g.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
