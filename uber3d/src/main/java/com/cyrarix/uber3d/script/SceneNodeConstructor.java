package com.cyrarix.uber3d.script;

import com.cyrarix.model.TLType;
import com.cyrarix.model.search.expr.EvalContext;
import com.cyrarix.model.search.expr.GenericMethod;
import com.cyrarix.model.search.expr.SearchExpression;
import com.cyrarix.uber3d.math.Transformation;
import com.cyrarix.uber3d.scene.SceneNode;

import java.awt.Color;
import java.util.List;

/**
 * Superclass for constructors of {@link SceneNode}.
 * 
 * @see {@link PartNode}
 * @see {@link AssemblyNode}
 */
public abstract class SceneNodeConstructor<T extends SceneNode> extends GenericMethod {

	/**
	 * Creates a new {@link SceneNodeConstructor}
	 */
	protected SceneNodeConstructor(String name, SearchExpression[] arguments) {
		super(name, arguments);
	}

	@Override
	public TLType getType(List<TLType> argumentTypes) {
		return null;
	}

	@Override
	protected Object eval(Object[] arguments, EvalContext definitions) {
		return createNode(arguments);
	}

	/**
	 * Creates the {@link SceneNode} from the given parameters.
	 */
	protected T createNode(Object[] arguments) {
		// Indices 0 to 7 follow the order of the shared entries in every builder descriptor;
		// reordering either side misassigns arguments.
		String name = asString(arguments[0]);
		// The argument expression is passed together with its evaluated value; the transformation
		// error key takes both an actual value and an expression.
		Transformation tx = TransformationConstructor.asTx(getArguments()[1], arguments[1]);
		String file = asString(arguments[2]);
		boolean immutable = asBoolean(arguments[3]);
		boolean layer = asBoolean(arguments[4]);
		boolean tile = asBoolean(arguments[5]);
		String signature = asString(arguments[6]);
		Color highlightColor = asColor(arguments[7]);
		// All arguments are converted before allocation, so a conversion failure aborts before any
		// node exists.
		T node = allocate();
		node
			.setName(name)
			.setFilePath(file)
			.setTx(tx)
			.setImmutable(immutable)
			.setLayer(layer)
			.setTile(tile)
			.setSignature(signature)
			.setColor(highlightColor);

		return node;
	}

	/**
	 * New {@link SceneNode} that should be filled after calling this method with the node specific
	 * arguments.
	 * 
	 * @see #createNode(Object[])
	 */
	protected abstract T allocate();

	@Override
	public boolean canEvaluateAtCompileTime(Object[] arguments) {
		// Each evaluation must allocate a fresh mutable node rather than share one result.
		return false;
	}

	/**
	 * Converts the given value into a {@link Color}.
	 */
	public final Color asColor(Object object) {
		// Example: "#00FF00" drops the '#', parses as hex 0x00FF00 (65280) and gives opaque green.
		if (object instanceof CharSequence) {
			String str = object.toString();
			// An empty string means no color.
			if (str.length() == 0) {
				return null;
			}
			if (str.charAt(0) == '#') {
				str = str.substring(1);
			}
			// Non-hex text throws NumberFormatException, as does "FFFFFFFF", which exceeds the int
			// range.
			int rgb = Integer.parseInt(str, 16);
			return new Color(rgb);
		} else if (object instanceof Number) {
			return new Color(((Number) object).intValue());
		} else {
			// Null passes through as null; any other type throws ClassCastException.
			return (Color) object;
		}
	}

}
