/*
 * Ties a DataMaskingTask to the serialization type name "DataMaskingTask", the same string as the
 * task's TYPE_NAME constant.
 */
package app.tasks;

import t3.utils.serialization.AbstractTypeInfo;

class DataMaskingTaskTypeInfo extends AbstractTypeInfo {

    final DataMaskingTask dataMaskingTask;

    DataMaskingTaskTypeInfo(DataMaskingTask dataMaskingTask) {
        this.dataMaskingTask = dataMaskingTask;
    }

    @Override
    public String getType() {
        return "DataMaskingTask";
    }
}
