/*
 * Loads a class by its fully qualified name and creates an instance through its no-argument
 * constructor, cast unchecked to the caller's type T.
 */
package tw.com.obdalio.gamecore;

public class ReflectionAgent {
	/**
	 * @return Class object.
	 */
	public static Class<?> getClass(String sClassName) throws Exception{
		return Class.forName(sClassName);
	}
	
	/**
	 * @return T Object.
	 */
	public static <T> T getObject(String sObjectName, Class<T> cObjectClass) throws Exception{
    	Class<?> cls = getClass(sObjectName);
    	@SuppressWarnings("unchecked")
		T object = (T) cls.newInstance();
    	return object;
	}
}
