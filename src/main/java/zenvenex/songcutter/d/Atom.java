package zenvenex.songcutter.d;

/* Builds and serializes MP4 atoms. */

class Atom
{
	/** Atom size. Includes size, type, version, flags and data or children. */
	private int size;
	/** Atom type. Four characters packed into an int. */
	private int type;
	/** Atom data. Only leaf atoms may contain data. */
	private byte data[];
	/** Atom children. Only container atoms may contain children. */
	private Atom children[];
	/** Atom version, -1 if not present. */
	private byte version;
	/** Atom flags. */
	private int flags;
	
	/** Constructor for simple container atom.
     * 
     * @param atomType Atom type consisting of 4 characters.
     */
	public Atom( String atomType )
	{
		size = 8;
		type = encodeType( atomType );
		data = null;
		children = null;
		version = -1;
		flags = 0;
	}

    /** Constructor for version and flags containing container atom.
     *
     * @param atomType Atom type consisting of 4 characters.
     * @param atomVersion Atom version consisting of a single byte
     * @param atomFlags Atom flags consisting of 3 bytes.
     */
	public Atom( String atomType, byte atomVersion, int atomFlags )
	{
		size = 12;
		type = encodeType( atomType );
		data = null;
		children = null;
		version = atomVersion;
		flags = atomFlags;
	}

    /** Called from constructors. Returns encoded atom type.
     *
     * @param typeString Atom type string.
     */
	private int encodeType( String typeString )
	{
		// Packs four ASCII characters big-endian, with the first in the top byte, so "moov"
		// becomes 0x6D6F6F76.
		return ((byte) typeString.charAt(3))		  |
			   ((byte) typeString.charAt(2) << 8)	  |
			   ((byte) typeString.charAt(1) << 16)	  |
			   ((byte) typeString.charAt(0) << 24)	  ;
	}

    /** Update size based on atom type and content. */
	private void updateSize()
	{
		int result;
		
		// A 12-byte header (size, type, version, three flag bytes) when a version is set,
		// otherwise 8 bytes.
		if( version >= 0 )
			result = 12;
		else
			result = 8;

        if( data != null )
		    result += data.length;
        else if( children != null )
		    for ( Atom child : children )
		    	result += child.getSize();

		// Only this atom's size changes; a parent keeps the size it computed when the child was
		// added, so children should be complete before they are added.
		size = result;
	}

    /** Return atom size.
     *
     * @return Atom size.
     */
	public int getSize()
	{
		return size;
	}

    /** Return the first child matching a dot-separated type path.
     *
     * @param types Type path.
     * @return Atoms, null if none was found.
     */
	public Atom getChild( String types )
	{
		if( children == null )
			return null;
		
		// A limit of 2 splits off only the first segment and passes the rest on to the matching
		// child.
		String split[] = types.split("\\.", 2 );
		
		// Only the first child with a matching type is searched, so with "trak.mdia" a later
		// sibling trak is never tried.
		for ( Atom child : children )
			if( child.getType().equals( split[0] ) )
				if( split.length == 1 )
					return child;
				else
					return child.getChild( split[1] );
		
		return null;
	}

    /** Add a child atom. Only container atoms may have children.
     *
     * @param atom A new child atom.
     *
     * @return True if operation was successful.
     */
	public boolean addChild( Atom atom )
	{
		// An atom that holds data cannot take children, and a null child is refused.
		if( data != null || atom == null )
			return false;
			
		// The array grows by one on each call, so children keep the order they were added in.
		Atom newChildren[] = new Atom[ children != null ? children.length + 1 : 1 ];
		
		if( children != null )
			System.arraycopy( children, 0, newChildren, 0, children.length );
		
		newChildren[ newChildren.length - 1 ] = atom;
		children = newChildren;
		
		updateSize();
		
		return true;
	}

    /** Sets the atoms data. Usable by leaf atoms.
     *
     * @param newData Atom data.
     * @return True if operation was successful.
     */
	public boolean setData( byte newData[] )
	{
		// A container that already has children cannot also take data.
		if( children != null || newData == null )
			return false;
			
		data = newData;
			
		updateSize();
		
		return true;
	}

    /** Returns atom type string. Composed from the int encoded value.
     *
     * @return Atom type string.
     */
	public String getType()
	{
		String result = "";
		
		result += (char)(byte)((type >> 24) & 0xFF);
		result += (char)(byte)((type >> 16) & 0xFF);
		result += (char)(byte)((type >> 8 ) & 0xFF);
		result += (char)(byte)((type      ) & 0xFF);
		
		return result;
	}

    /** Return atom data. Usable by leaf atoms.
     *
     * @return Atom data.
     */
	public byte[] getData()
	{
		return data;
	}

    /** Return atom as a byte array.
     *
     * @return Atom as a byte array.
     */
	public byte[] toBytes()
	{
		int offset = version >= 0 ? 12 : 8;
		
	    // The buffer length is size, so size must already count all data and child bytes; e.g. a
	    // version-less container holding one 8-byte child gives 16 bytes.
	    byte result[] = new byte[ size ];
        result[0] = (byte)((size >> 24) & 0xFF);
	    result[1] = (byte)((size >> 16) & 0xFF);
        result[2] = (byte)((size >> 8 ) & 0xFF);
	    result[3] = (byte)((size >> 0 ) & 0xFF);
        result[4] = (byte)((type >> 24) & 0xFF);
	    result[5] = (byte)((type >> 16) & 0xFF);
        result[6] = (byte)((type >> 8 ) & 0xFF);
	    result[7] = (byte)((type >> 0 ) & 0xFF);
        
        if( version >= 0 )
        {
        	result[8 ] = version;
        	// Only the low 24 bits of flags are written.
        	result[9 ] = (byte)((flags >> 16) & 0xFF);
        	result[10] = (byte)((flags >> 8 ) & 0xFF);
        	result[11] = (byte)((flags >> 0 ) & 0xFF);
        }

        if( data != null )
        	System.arraycopy( data, 0, result, offset, data.length );
        else if( children != null )
        	for ( Atom child : children )
        	{
        		byte b[] = child.toBytes();
        		System.arraycopy( b, 0, result, offset, b.length );
        		offset += b.length;
        	}
        
		return result;
	}

    /** Converts atom into a string.
     *
     * @return Atom.
     */
	@Override
	public String toString()
	{
		byte bytes[] = toBytes();
		String result = "";
		
		for( int i=0; i<bytes.length; i++ )
		{
			// Eight bytes per line, separated by ", ", with no comma after the last byte.
			if( i % 8 == 0 && i > 0 )
				result = result + "\n";
			
			result = result + String.format("0x%02X", bytes[ i ] );
			
			if( i < bytes.length - 1 )
			{
				result = result + ",";
				
				if( i % 8 < 7 )
					result = result + " ";
			}
		}
		
		return result + "\n";
	}
}
