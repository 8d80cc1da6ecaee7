/*
 * Maps the format chosen in an export configuration to a new unit of the matching subclass and
 * attaches the given source to it.
 */
package t3.utils.export.unit;

import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard.config.ExportConfiguration;

/**
 * Factory class used to create export units.
 */
public class ExportUnitFactory {
    
    /**
     * Creates an export unit based on the provided source/configuration pair.
     */
    public static ExportUnit createUnit(ExportSource source, ExportConfiguration config){
        ExportUnit unit;
        switch(config.getFormat()){
            case JSON:
                unit = new JsonUnit();
                unit.setSource(source);
                break;
            case CSV:
                unit = new CsvUnit();
                unit.setSource(source);
                break;
            case MONGODUMP:
                unit = new MongoDumpUnit();
                unit.setSource(source);
                break;
            case SQL:
                unit = new SqlUnit();
                unit.setSource(source);
                
                //Use the dialect of the source for the SQL output.
                ((SqlUnit) unit).getSqlOptions().dialect = source.getDialect();
                break;
            case COLLECTION:
                unit = new CollectionUnit();
                unit.setSource(source);
                unit.setTarget(new ExportTarget(config.getTargetCollection()));
                break;
            default:
                // This is reached for any format constant without a case above, so adding a format
                // means adding a case here as well as in ExportUnit.deserialize.
                throw new IllegalStateException("Export unit creation for " + config.getFormat() + " undefined.");
        }
        return unit;
    }
    
    
}
