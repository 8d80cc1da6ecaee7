/*
 * Configures a dump made by an external Mongo tool rather than by an in-process writer. createJob
 * turns the unit into a tool command. It starts from the builder that the Mongo source provides,
 * adds a folder or archive output option based on the BSON layout, appends each extra flag, and
 * wraps the result in a dump job. The layout also decides the file extension and whether the
 * result counts as a single file, and extra options are serialized by flag name only.
 */
package t3.utils.export.unit;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.tools.ToolCommand;
import t3.tools.ToolContext;
import t3.tools.ToolFlag;
import t3.utils.connman.ConnectionSettings;
import t3.utils.export.OutputFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.MongoSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.tasks.export.jobs.ExportJob;
import t3.utils.tasks.export.jobs.MongoDumpJob;

/**
 * Configures a dump through an external Mongo tool; the source must be a MongoSource and the
 * target a FileLocation, or createJob fails.
 */
public class MongoDumpUnit extends ExportUnit{
    /**
     * Chooses between a folder of BSON files (BSON_FOLDER) and an archive; createJob and
     * isSingleFile treat any value other than BSON_FOLDER as the archive case.
     */
    private OutputFormat bsonLayout;
    
    //Additional tool options mapped to their values (null for plain flags)
    private Map<ToolFlag, String> extraOptions = new HashMap<>();
    
    public MongoDumpUnit(){
        super(ExportFormat.MONGODUMP);
        this.setBsonLayout(OutputFormat.BSON_FOLDER);
        // New units compress their output by default, because GZIP is added as a plain flag with a
        // null value.
        addOption(ToolFlag.GZIP);
    }
    
    public MongoDumpUnit(ExportSource source, ExportTarget target, OutputFormat bsonLayout, Map<ToolFlag, String> extraOptions){
        super(source, target, ExportFormat.MONGODUMP);
        
        this.bsonLayout = bsonLayout;
        // The given map is stored as the same reference, so addOption and removeOption change the
        // caller's map too.
        this.extraOptions = extraOptions;
    }
    
    @Override
    public ExportJob createJob(ExportTarget target) throws Exception {
        // This cast throws ClassCastException unless the source is a MongoSource.
        MongoSource mongoConfig = (MongoSource) getSource();
        ConnectionSettings cnxSettings = mongoConfig.getConnectionSettings();
        ToolContext utilityInfo = ToolContext.forConnection(cnxSettings);

        ToolCommand optionBuilder = mongoConfig.createCommandBuilder(utilityInfo);
        
        // The path is read from this unit's stored target, not from the target argument.
        Path targetPath = getTarget().getFileTarget().getPath();
        // For example, BSON_FOLDER gives an OUT option that names a directory, while BSON_ARCHIVE
        // gives an ARCHIVE option that names one file.
        ToolFlag targetOption = bsonLayout == OutputFormat.BSON_FOLDER ? ToolFlag.OUT : ToolFlag.ARCHIVE;
        optionBuilder.add(utilityInfo.createOption(targetOption, targetPath.toString()));

        //Make sure the folder that will contain the dump exists.
        Path targetParentFolder = targetPath.getParent();
        // Any missing ancestors of the dump path are created before the tool runs; the result of
        // mkdirs is ignored, so a folder that already exists is fine.
        targetParentFolder.toFile().mkdirs();
        
        //Construct the mapped options and add them to the optionsBuilder
        getExtraOptions().entrySet()
                .stream()
                .map(optionMapping -> utilityInfo.createOption(optionMapping.getKey(), optionMapping.getValue()))
                .forEach(optionBuilder::add);
        
        // The command now holds the source's own options, the output option and every extra flag;
        // the extra flags come from a HashMap, so their order is unspecified.
        return new MongoDumpJob(utilityInfo, cnxSettings, optionBuilder);

    }

    @Override
    public String getFileExtension() {
        // An archive gets .agz, while a folder dump has no extension and gets the empty string.
        return bsonLayout == OutputFormat.BSON_ARCHIVE ? ".agz" : "";
    }

    public OutputFormat getBsonLayout() {
        return bsonLayout;
    }

    public void setBsonLayout(OutputFormat bsonLayout) {
        this.bsonLayout = bsonLayout;
    }

    /**
     * Returns true unless the dump is written as a folder of BSON files.
     */
    @Override
    public boolean isSingleFile() {
        // Overrides the source-based check in ExportUnit, so the layout alone decides: an archive
        // counts as one file whatever the source.
        return bsonLayout != OutputFormat.BSON_FOLDER;
    }

    public Map<ToolFlag, String> getExtraOptions() {
        return extraOptions;
    }

    public void addOption(ToolFlag option){
        // A null value marks a plain flag with no argument; adding the same flag again still
        // leaves one entry.
        extraOptions.put(option, null);
    }

    public void removeOption(ToolFlag option){
        extraOptions.remove(option);
    }

    @Override
    protected Document buildUnitDetails() {
        return null;
    }
    
    /**
     * Serializes this object as a Map.
     */
    @Override
    public Map toMap(){
        Map map = super.toMap();
        // The key exportFormat holds the BSON layout name here, not the unit's ExportFormat, which
        // the base class stores under format.
        map.put("exportFormat", bsonLayout.name());
        // Only the flag names are written, so any non-null option value is dropped and comes back
        // as null from fromMap.
        map.put("otherOptions", getExtraOptions().keySet().stream().map(Enum::name).collect(Collectors.toList()));
        return map;
    }
    
    /**
     * Deserializes a MongoDumpUnit object from a Map.
     */
    public static MongoDumpUnit fromMap(ExportSource source, ExportTarget target, Map map){
        OutputFormat bsonLayout = OutputFormat.valueOf((String) map.get("exportFormat"));
        //Deserializing just option names from a list
        List<String> optionNames = (List<String>) map.get("otherOptions");
        Map<ToolFlag, String> options = new HashMap();
        // A missing otherOptions entry makes this loop throw NullPointerException, and an empty
        // list gives a unit with no extra flags, not even the GZIP default.
        for(String optionName : optionNames)
            options.put(ToolFlag.valueOf(optionName), null);
        return new MongoDumpUnit(source, target, bsonLayout, options);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        MongoDumpUnit that = (MongoDumpUnit) o;
        return bsonLayout == that.bsonLayout && Objects.equals(extraOptions, that.extraOptions);
    }

    @Override
    public int hashCode() { return Objects.hash(super.hashCode(), bsonLayout, extraOptions); }
}
