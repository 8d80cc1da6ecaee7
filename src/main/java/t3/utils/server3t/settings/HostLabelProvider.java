/*
 * Supplies a table column's cell text by taking each row as a UsageRecord and showing its host.
 */
package t3.utils.server3t.settings;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.server3t.UsageRecord;

class HostLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText(Object o)
    {
        UsageRecord usage = (UsageRecord) o;
        return usage.getHost();
    }

}
