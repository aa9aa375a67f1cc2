package th.co.lanravex.cde.util;

import java.math.BigDecimal;

public class CCastObjectType {
	/**
	 * Converts through Value.toString(), so a null Value throws NullPointerException and text that
	 * does not parse throws NumberFormatException. Types not listed come back unchanged.
	 */
	public static Object CType(Object Value,Class Type){		
		// BigDecimal takes the text as it is, so "42" gives 42 and "1.5" gives 1.5. For Boolean,
		// any text other than "true", ignoring case, gives false.
		if(Type.equals(int.class) || Type.equals(Integer.class))
			Value = Integer.valueOf(Value.toString());
		else if(Type.equals(Float.class) || Type.equals(float.class))
			Value = Float.valueOf(Value.toString());
		else if(Type.equals(Double.class) || Type.equals(double.class))
			Value = Double.valueOf(Value.toString());
		else if(Type.equals(Short.class) || Type.equals(short.class))
			Value = Short.valueOf(Value.toString());
		else if(Type.equals(Long.class) || Type.equals(long.class))
			Value = Long.valueOf(Value.toString());
		else if(Type.equals(Boolean.class) || Type.equals(boolean.class))
			Value = Boolean.valueOf(Value.toString());
		else if(Type.equals(BigDecimal.class))
			Value = new BigDecimal(Value.toString());
		return Value;
	}
}
