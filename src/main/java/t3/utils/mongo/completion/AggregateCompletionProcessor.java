/*
 * Builds completion proposals for an aggregation stage being edited by placing it after the
 * earlier pipeline stages. Each request reads the three suppliers, builds an open aggregate call
 * from the enabled stages before the current index, appends "\n]);" to the edited text and hands
 * both to the inherited createProposals. The same suppliers also feed the ShellContextSupplier
 * given to the superclass.
 */
package t3.utils.mongo.completion;

import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import t3.dataman.aggregation.pipeline.model.AggregationStage;
import t3.utils.shell.mongo.completion.ShellContextSupplier;
import t3.utils.shell.cache.CompletionRequest;

public class AggregateCompletionProcessor extends t3.dataman.mongodb.editor.completion.ShellCompletionProcessor {
	private final Supplier databaseName;
	private final Supplier collectionName;
	
	private final Supplier pipelineInfo;

	public AggregateCompletionProcessor(CompletionRequest request, Supplier databaseName, 
			Supplier collectionName, Supplier pipelineInfo) {
		super(request, new ShellContextSupplier(pipelineInfo, databaseName, collectionName));
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.pipelineInfo = pipelineInfo;
	}

	private static String buildAggregateScript(Pair pair, String dbName, String collName) {
		int stageIndex = (int)pair.getFirst();
		List stageList = (List)pair.getSecond();
		StringBuilder builder = new StringBuilder(String.format("db.getSiblingDB(\"%s\").getCollection(\"%s\").aggregate([\n", dbName, collName));
		// Only indices 0 to stageIndex-1 are emitted: stageIndex 2 yields stages 0 and 1 (if
		// enabled), each as "{op : body\n},", leaving the array open; stageIndex 0 yields just the
		// prefix.
		for (int i=0; i <= stageIndex - 1; i++) {
			AggregationStage stage = (AggregationStage)stageList.get(i);
			if (stage.isEnabled()) {
				builder.append("{").append(stage.getOperator()).append(" : ")
				.append(stage.getBody()).append("\n").append("},");
			}
		}
		return builder.toString();
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(String docString, int documentOffset) {
		return createProposals(buildAggregateScript((Pair)pipelineInfo.get(), (String)databaseName.get(),
				(String)collectionName.get()), docString + "\n]);", documentOffset, true);
	}
}
