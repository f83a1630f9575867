package com.mia.core.model;

/**
 * Type-safe enumeration with a private constructor, so these four constants are the only
 * instances.
 */
@Deprecated
public final class FactoryKind
{

	public static final FactoryKind FILE = new FactoryKind("file");
	public static final FactoryKind DIRECTORY = new FactoryKind("directory");
	public static final FactoryKind UNSPECIFIED = new FactoryKind("unspecified");
	public static final FactoryKind IMPLICIT = new FactoryKind("implicit");

	/**
	 * Returns the <code>FactoryKind</code> matching the specified label.
	 * 
	 * @param label the name of desired <code>FactoryKind</code>
	 * @return <code>FactoryKind</code> for the specified label, or <code>UNSPECIFIED</code> if no kind matches
	 */
	public static FactoryKind create(String label)
	{
		// Matching is exact and case-sensitive; a null or unknown label yields UNSPECIFIED.
		FactoryKind factoryKind = UNSPECIFIED;
		if (FactoryKind.FILE.label.equals(label))
		{
			factoryKind = FactoryKind.FILE;
		}
		else if (FactoryKind.DIRECTORY.label.equals(label))
		{
			factoryKind = FactoryKind.DIRECTORY;
		}
		else if (FactoryKind.IMPLICIT.label.equals(label))
		{
			factoryKind = FactoryKind.IMPLICIT;
		}

		return factoryKind;
	}

	private String label;

	private FactoryKind(String label)
	{
		this.label = label;
	}

	public boolean isFile()
	{
		return equals(FILE);
	}

	public boolean isDirectory()
	{
		return equals(DIRECTORY);
	}

	public boolean isUnspecified()
	{
		return equals(UNSPECIFIED);
	}
	
	/**
	 * Equivalent to the equals checks above, since equals is not overridden and falls back to
	 * identity.
	 */
	public boolean isImplicit()
	{
		if (this == IMPLICIT)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the label of this <code>FactoryKind</code>.
	 * 
	 * @return label of this <code>FactoryKind</code>
	 */
	@Override
	public String toString()
	{
		return label;
	}
}
