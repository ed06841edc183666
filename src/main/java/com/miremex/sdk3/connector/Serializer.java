/*
 * Produces a JSON schema for a class by reflecting over its public fields. Int and double fields
 * become numbers, arrays of int or double become arrays, and any other type becomes a nested
 * struct whose public fields are serialized in turn. All writers append to one shared
 * StringBuilder, so each depends on the exact trailing text the previous one left. Optional
 * members such as number annotations and comments attach by stripping the pending line end and
 * writing a leading comma. Whitespace and line ends appear only after prettify() is called.
 */
package com.miremex.sdk3.connector;

import com.miremex.sdk3.types.AnnotationException;
import com.miremex.sdk3.types.ArrayType;
import com.miremex.sdk3.types.Category;
import com.miremex.sdk3.types.FieldComment;
import com.miremex.sdk3.types.MultipleNumberAnnotationsException;
import com.miremex.sdk3.types.NumberExactValues;
import com.miremex.sdk3.types.NumberNamedValues;
import com.miremex.sdk3.types.NumberRange;
import com.miremex.sdk3.types.NumberRangeStep;
import com.miremex.sdk3.types.UnsupportedTypeException;
import com.miremex.sdk3.types.WrongSchemaException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Java schema serializer
 *
 */
public class Serializer {
	
	/**
	 * Pool of spaces that indent() slices; the constructor fills it, so indentation never exceeds
	 * 128 characters.
	 */
	private static final char[] indents = new char[128];
	private static final int charsPerLevel = 4;
	
	/**
	 * When false, the default, print and println add no indentation and no line ends, giving
	 * compact one-line JSON.
	 */
	boolean prettify;

	private static final String eol;
	
	StringBuilder b;
	
	static {
		// Falls back to a plain newline if reading the system property throws, for example a
		// SecurityException.
		String lf;
		try {
			lf = System.getProperty("line.separator");
		} catch (Throwable t) {
			lf = "\n";
		} 
		
		eol = lf;
	}
	
	private static Logger logger = Logger.getLogger(SimulatorSession.class.getName());
	
	public Serializer() {
		Arrays.fill(indents, ' ');
		prettify = false;
	}
	
	/**
	 * Uses the runtime class of the instance, so field values are ignored; a null argument fails
	 * on getClass.
	 */
	public String serialize(Object mc) throws WrongSchemaException {
		b = new StringBuilder();
		return serialize(mc, 0);
	}
	
	private String serialize(Object mc, int level) throws WrongSchemaException {
		Class<?> c = mc.getClass();
		serializeStructure(c, null, level);
		return b.toString();
		
	}
	

	/**
	 * Starts a fresh buffer so each call returns only this schema. Example in compact mode, for a
	 * class with no public fields: {"category": "Struct","fields": []}.
	 */
	public String serializeClass(Class<?> c) throws WrongSchemaException {
		b = new StringBuilder();
		serializeStructure(c, null, 0);
		
		return b.toString();
	}

	/**
	 * Each field is written followed by a comma, and the last comma is removed after the loop;
	 * with no fields nothing is removed. The comment follows the closing bracket and brings its
	 * own leading comma. The an argument is null for the top-level class.
	 */
	private void serializeStructure(Class<?> c, Annotation[] an, int level) throws WrongSchemaException {
		Field[] field = c.getFields();

		println("{");
				
		println(level+1, "\"category\": \"Struct\",");
		
		print(level+1, "\"fields\": [");
		
		for (int i=0; i<field.length; i++) {
			println();
			Field f = field[i];
			printField(f, level+2);
			print(",");
		}
		if (field.length>0){
			deleteLast();
		}
		println();
		println(level+1, "]");
		
		
		printComment(level+1, an);		
		println(level, "}");
	}

	
	/**
	 * Removes exactly one trailing character, used for the comma left after the last list item.
	 */
	private void deleteLast() {
        b.delete(b.length()-1, b.length());		
	}
	
	/**
	 * Only FieldComment annotations produce output; each strips the pending line end so the comma
	 * lands on the previous line, then writes a comment member. A null array writes nothing.
	 */
	private void printComment(int level, Annotation[] an) {
		if (an==null) { return; }
		for (Annotation a : an) {
			if (a instanceof FieldComment) {
				deleteEOL();
				println(",");
				FieldComment fieldComment = (FieldComment)a;
				
				print(level, "\"comment\": \"");
				print(fieldComment.comment());
				println("\"");
				

			}
		}
	}
	
	private void printNumber(int level, Annotation[] an) {
		if (an==null) { return; }
		for (Annotation a : an) {
		}
	}

    /**
     * Only primitive int and double count as numbers; any other non-array type, such as long,
     * float or String, is treated as a structure and expanded from its public fields.
     */
    private Category getCategory(Class<?> f) {
    	if (f==int.class || f==double.class) { 
    		return Category.Number;
    	} else if (f.isArray()){
    		return Category.Array;
    	} else {
    		return Category.Structure;
    	}
		
	}

	/**
	 * A MultipleNumberAnnotationsException is only logged: the inner writers close their braces in
	 * finally blocks, so output stays balanced and the first annotation's text is kept. Other
	 * schema errors propagate.
	 */
	private void printField(Field f, int level) throws WrongSchemaException {
		println(level, "{");
		println(level+1, "\"name\": \"", f.getName(), "\",");
		print(level+1, "\"type\": ");
		Class<?> c = f.getType();
		Annotation[] an = f.getAnnotations();
		try {
			printClass(c, an, level);
		} catch (MultipleNumberAnnotationsException notSerious) {
			// для multipleException не нужно бросать полную ошибочку?
			logger.severe("Field " + f.getName() + ": " + notSerious.getMessage());
		}
		print(level, "}");
	}
	
	private void printClass(Class<?> c, Annotation[] an, int level) throws WrongSchemaException {
		Category cat = getCategory(c);
		if (cat==Category.Number) { 
			serializeNumber(c, an, level+1);
		} 
		else if (cat==Category.Array) { 
			serializeArray(c, an, level+1);
		}
		else {
			serializeStructure(c, an, level+1);
		}
	}
	
	/**
	 * The category line has no trailing comma because the annotation and the comment each add
	 * their own, and the finally block closes the object even when a second number annotation
	 * throws.
	 */
	private void  serializeNumber(Class<?> c, Annotation[] an, int level) throws WrongSchemaException {
		 println("{");
		 println(level+1, "\"category\": \"" + getCategory(c) + "\"");
		 
		 try {
		 	printNumberAnnotation(level+1, an);
		 } finally {
		 	printComment(level+1, an);
		 	println(level, "}");
		 }
		
	}
	
	
	/**
	 * At most one of the four number annotations is written; the second one found throws
	 * MultipleNumberAnnotationsException after the first is already in the buffer. Other
	 * annotations are skipped.
	 */
	private void printNumberAnnotation(int level, Annotation[] an) throws WrongSchemaException {
		boolean printed = false;
		for (Annotation annotation : an) {
			if (annotation instanceof NumberExactValues) {
				
				if (printed) { throw new MultipleNumberAnnotationsException("Multiple @Number... annotations. All except the first one are ignored."); }
				printed = true;
				
				deleteEOL();
				println(",");
			
				NumberExactValues a = (NumberExactValues)annotation;
				double[] values = a.values();
				print(level, "\"values\": [");
				// Example: values {1, 2} produce "1.0, 2.0, ", then the last two characters are
				// cut, giving [1.0, 2.0].
				for (double v : values) {
					print(v + ", ");
				}
				if (values.length>0) {
		            b.delete(b.length()-2, b.length());	
				}
				println("]");
			} else if (annotation instanceof NumberNamedValues) {

				if (printed) { throw new MultipleNumberAnnotationsException("Multiple @Number... annotations. All except the first one are ignored."); }
				printed = true;
				
				deleteEOL();
				println(",");
				
				NumberNamedValues a = (NumberNamedValues)annotation;
				double[] values = a.values();
				String[] names = a.names();
				// Mismatched lengths raise AnnotationException before any entries are written.
				if (names.length != values.length) { throw new AnnotationException("@NumberNamedValues annotation error: Number of values is not equal to number of names."); }
				
				print(level, "\"namedValues\": [");
				for (int i=0; i<values.length; i++) {
					println();
					println(level+1, "{");
					println(level + 2, "\"name\": \"" + names[i] + "\",");
					println(level + 2, "\"value\": " + values[i]);
					// Each entry ends with "},"; deleteLast below strips the comma from the last
					// one.
					print(level+1, "},");
				}
				if (values.length>0) {
		            deleteLast();	
				}
				println();
				println(level, "]");
		            
			} else if (annotation instanceof NumberRangeStep) {
				if (printed) { throw new MultipleNumberAnnotationsException("Multiple @Number... annotations. All except the first one are ignored."); }
				printed = true;
				
				deleteEOL();
				println(",");
				
				NumberRangeStep a = (NumberRangeStep) annotation;
	            println(level, "\"start\": " + a.start() + ",");
	            println(level, "\"end\": " + a.end() + ",");
	            println(level, "\"step\": " + a.step());					
				
			} else if (annotation instanceof NumberRange) {
				if (printed) { throw new MultipleNumberAnnotationsException("Multiple @Number... annotations. All except the first one are ignored."); }
				printed = true;

				deleteEOL();
				println(",");

				NumberRange a = (NumberRange) annotation;
	            println(level, "\"start\": " + a.start() + ",");
	            println(level, "\"end\": " + a.end());	
			}
		}
		
	}
	
	/**
	 * Removes the last line separator only in pretty mode, since compact output never appends one.
	 */
	private void deleteEOL() {
        if (prettify) {
            b.delete(b.length()-eol.length(), b.length());		
		}
	}

	/**
	 * The array's annotations are also passed to its element type, so number annotations describe
	 * the elements, and a FieldComment is written both inside the element type and on the array.
	 */
	private void serializeArray(Class<?> c, Annotation[] an, int level) throws WrongSchemaException {
		
		// Only int[] and double[] pass; any other element type, including a nested array, raises
		// UnsupportedTypeException.
		if (c.getComponentType()!=int.class && c.getComponentType()!=double.class) {
			throw new UnsupportedTypeException("Attempt to use an array of " + c.getComponentType() + ". Only arrays of numbers are supported.");
		}
		
		// Length defaults to 1 and is taken from the first ArrayType annotation found; it is
		// written as a JSON string, for example "length": "3".
		int len = 1;
		for (Annotation a : an) {
			if (a instanceof ArrayType) {
				ArrayType arr = (ArrayType)a;
				len = arr.length();
				break;
			}
		}

        
		println("{");
		println(level+1, "\"category\": \"", getCategory(c).toString(), "\",");
		
		println(level+1, "\"length\": \"", len + "\",");
		print(level+1, "\"type\": ");
		try {
			printClass(c.getComponentType(), an, level);
		} finally {
			printComment(level+1, an);
			println(level, "}");
		}
 	}
	
	/**
	 * Returns level times 4 spaces, capped at the pool size: level 3 gives 12, and level 40 would
	 * give 160 but is cut to 128.
	 */
	private String indent(int level) {
		return new String(indents, 0, indents.length<(level*charsPerLevel) ? indents.length : (level*charsPerLevel));
	}
	
	private void print(String... s) {
		print(0, s);
	}
	
	
	private void print(int level, String... s) {
		if (prettify) { 
			b.append(indent(level)); 
		}

		for (String as : s) {
			b.append(as);
		}
	}

	private void println(String... s) {
		println(0, s);
	}
	
	private void println(int level, String... s) {
		print(level, s);
		if (prettify) { 
			b.append(eol);
		}
	}
	
	/**
	 * Turns on indentation and line ends and returns this for chaining, as in new
	 * Serializer().prettify().serializeClass(c).
	 */
	public Serializer prettify() {
		prettify = true;
		return this;
	}

}
