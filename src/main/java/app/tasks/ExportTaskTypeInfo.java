/*
 * Pairs an ExportTask with the serialization type name "ExportTask", the same string as its
 * TYPE_NAME constant.
 */
package app.tasks;

import t3.utils.serialization.AbstractTypeInfo;

class ExportTaskTypeInfo extends AbstractTypeInfo {

    final ExportTask exportTask;

    ExportTaskTypeInfo(ExportTask exportTask) {
        this.exportTask = exportTask;
    }

    @Override
    public String getType() {
        return "ExportTask";
    }
}
