/*
 * Pairs an InvalidTask with the serialization type name "InvalidTask", the same string as its
 * TYPE_NAME constant.
 */
package app.tasks;

import t3.utils.serialization.AbstractTypeInfo;

class InvalidTaskTypeInfo extends AbstractTypeInfo {

    final InvalidTask invalidTask;

    InvalidTaskTypeInfo(InvalidTask invalidTask) {
        this.invalidTask = invalidTask;
    }

    @Override
    public String getType() {
        return "InvalidTask";
    }
}
