/*
 * Pairs a JsonImportTask with the type name "JSONImportTask", which is spelled with upper-case
 * JSON to match its TYPE_NAME constant.
 */
package app.tasks;

import t3.utils.serialization.AbstractTypeInfo;

class JsonImportTaskTypeInfo extends AbstractTypeInfo {

    final JsonImportTask jsonImportTask;

    JsonImportTaskTypeInfo(JsonImportTask jsonImportTask) {
        this.jsonImportTask = jsonImportTask;
    }

    @Override
    public String getType() {
        return "JSONImportTask";
    }
}
