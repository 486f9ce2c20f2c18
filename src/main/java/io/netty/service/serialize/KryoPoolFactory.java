/*
 * Builds one shared Kryo pool whose instances are all configured the same way for this program's
 * messages. A lazily created singleton owns the pool, and every Kryo the pool creates goes through
 * the factory below. That factory picks serializers for JDK collection, enum, date and wrapper
 * types and registers the message classes. Callers borrow an instance, use it on one thread and
 * give it back, because a Kryo instance is not safe to share between threads.
 */
package io.netty.service.serialize;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.pool.KryoFactory;
import com.esotericsoftware.kryo.pool.KryoPool;
import com.esotericsoftware.kryo.serializers.CollectionSerializer;
import com.java.comn.assist.Paginate;
import com.java.comn.exception.MsgException;

import de.javakaffee.kryoserializers.ArraysAsListSerializer;
import de.javakaffee.kryoserializers.BitSetSerializer;
import de.javakaffee.kryoserializers.CollectionsEmptyListSerializer;
import de.javakaffee.kryoserializers.CollectionsEmptyMapSerializer;
import de.javakaffee.kryoserializers.CollectionsEmptySetSerializer;
import de.javakaffee.kryoserializers.CollectionsSingletonListSerializer;
import de.javakaffee.kryoserializers.CollectionsSingletonMapSerializer;
import de.javakaffee.kryoserializers.CollectionsSingletonSetSerializer;
import de.javakaffee.kryoserializers.CopyForIterateCollectionSerializer;
import de.javakaffee.kryoserializers.CopyForIterateMapSerializer;
import de.javakaffee.kryoserializers.DateSerializer;
import de.javakaffee.kryoserializers.EnumMapSerializer;
import de.javakaffee.kryoserializers.EnumSetSerializer;
import de.javakaffee.kryoserializers.GregorianCalendarSerializer;
import de.javakaffee.kryoserializers.JdkProxySerializer;
import de.javakaffee.kryoserializers.RegexSerializer;
import de.javakaffee.kryoserializers.SubListSerializers;
import de.javakaffee.kryoserializers.SynchronizedCollectionsSerializer;
import de.javakaffee.kryoserializers.URISerializer;
import de.javakaffee.kryoserializers.UUIDSerializer;
import de.javakaffee.kryoserializers.UnmodifiableCollectionsSerializer;
import de.javakaffee.kryoserializers.cglib.CGLibProxySerializer;

import io.netty.service.model.NettyClientStateValue;
import io.netty.service.model.NettyMethodRequest;
import io.netty.service.model.NettyMethodResponse;
import io.netty.service.model.NettyServerStateValue;

import java.lang.reflect.InvocationHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.objenesis.strategy.InstantiatorStrategy;

public class KryoPoolFactory {

    /**
     * Volatile so that the double-checked lock in getKryoPool never hands out a partly built
     * instance.
     */
    private static volatile KryoPoolFactory poolFactory;
    
    /**
     * The pool calls this whenever it needs a new instance, and each instance gets identical
     * setup, so class IDs match across instances.
     */
    private KryoFactory factory = new KryoFactory() {
        public Kryo create () {
        	Kryo kryo = new Kryo() {
        		// Chooses a serializer for a class that has no explicit one. The order matters,
        		// because EnumSet, EnumMap and sublist views are checked before the generic
        		// Collection and Map cases that would otherwise catch them. For example, an
        		// EnumSet is also a Collection and would get the copy-for-iterate serializer.
        		@Override
        		public Serializer<?> getDefaultSerializer(@SuppressWarnings("rawtypes") Class clazz) {
        			if(EnumSet.class.isAssignableFrom(clazz))
        				return new EnumSetSerializer();
        			if(EnumMap.class.isAssignableFrom(clazz))
        				return new EnumMapSerializer();
        			if(SubListSerializers.ArrayListSubListSerializer.canSerialize(clazz) || SubListSerializers.JavaUtilSubListSerializer.canSerialize(clazz)) {
        				return SubListSerializers.createFor(clazz);
        			}

        			if(Collection.class.isAssignableFrom(clazz))
        				return new CopyForIterateCollectionSerializer();
        			if(Map.class.isAssignableFrom(clazz))
        				return new CopyForIterateMapSerializer();
        			// DateSerializer receives the concrete class, so a Date subclass is rebuilt as
        			// that subclass.
        			if(Date.class.isAssignableFrom(clazz))
        				return new DateSerializer(clazz);

        			// Any other class uses Kryo's built-in default lookup.
        			return super.getDefaultSerializer(clazz);
        		}
        	};
        	// Unregistered classes are still accepted, and Kryo writes their class name in place
        	// of a numeric ID.
        	kryo.setRegistrationRequired(false);
        	// Reference tracking lets shared objects and cycles in a graph round-trip, where they
        	// would otherwise be duplicated or recurse without end.
        	kryo.setReferences(true);
        	
        	// Registered classes receive numeric IDs in call order, so the reading side must
        	// register the same classes in the same order.
        	kryo.register(NettyMethodRequest.class);
        	kryo.register(NettyMethodResponse.class);
        	kryo.register(MsgException.class);
        	kryo.register(NettyClientStateValue.class);
        	kryo.register(NettyServerStateValue.class);
        	kryo.register(Paginate.class);
        	
        	// The JDK classes behind Arrays.asList and the Collections empty and singleton helpers
        	// are private and cannot be named, so a sample instance supplies each class.
        	kryo.register(Arrays.asList("").getClass(), new ArraysAsListSerializer());
        	kryo.register(Collections.EMPTY_LIST.getClass(), new CollectionsEmptyListSerializer());
        	kryo.register(Collections.EMPTY_MAP.getClass(), new CollectionsEmptyMapSerializer());
        	kryo.register(Collections.EMPTY_SET.getClass(), new CollectionsEmptySetSerializer());
        	kryo.register(Collections.singletonList("").getClass(), new CollectionsSingletonListSerializer());
        	kryo.register(Collections.singleton("").getClass(), new CollectionsSingletonSetSerializer());
        	kryo.register(Collections.singletonMap("", "").getClass(), new CollectionsSingletonMapSerializer());
        	kryo.register(GregorianCalendar.class, new GregorianCalendarSerializer());
        	kryo.register(InvocationHandler.class, new JdkProxySerializer());
        	kryo.register(EnumMap.class, new EnumMapSerializer());
        	kryo.register(Pattern.class, new RegexSerializer());
        	kryo.register(BitSet.class, new BitSetSerializer());
        	kryo.register(URI.class, new URISerializer());

        	// subList views are written as plain collections
        	kryo.addDefaultSerializer(new ArrayList<Object>().subList(0, 0).getClass(), new CollectionSerializer());
        	kryo.addDefaultSerializer(new LinkedList<Object>().subList(0, 0).getClass(), new CollectionSerializer());
        	kryo.register(UUID.class, new UUIDSerializer());

        	kryo.register(CGLibProxySerializer.CGLibProxyMarker.class, new CGLibProxySerializer());

        	// The ArrayList and HashSet registrations get Kryo's default instantiator strategy,
        	// which creates instances through their no-argument constructors.
        	InstantiatorStrategy defaultInstantiatorStrategy = new Kryo.DefaultInstantiatorStrategy();
        	kryo.getRegistration(ArrayList.class).setInstantiator(defaultInstantiatorStrategy.newInstantiatorOf(ArrayList.class));
        	kryo.getRegistration(HashSet.class).setInstantiator(defaultInstantiatorStrategy.newInstantiatorOf(HashSet.class));

        	// Adds serializers for the Collections unmodifiable and synchronized wrapper classes.
        	UnmodifiableCollectionsSerializer.registerSerializers(kryo);
    		SynchronizedCollectionsSerializer.registerSerializers(kryo);
        
            return kryo;
        }
    };

    /**
     * Built once per factory, and the pool calls factory.create only when no idle instance is
     * available.
     */
    private KryoPool kryoPool = new KryoPool.Builder(factory).build();

    private KryoPoolFactory() {}
    
    /**
     * Creates the singleton on first call with double-checked locking. The unlocked check skips
     * synchronization once the singleton exists, and the second check inside the lock stops two
     * racing threads from building two pools.
     */
    public static KryoPool getKryoPool() {
    	if(poolFactory == null) {
    		synchronized (KryoPoolFactory.class) {
    			if(poolFactory == null) poolFactory = new KryoPoolFactory();
			}
    	}
    	return poolFactory.getPool();
    }

    public KryoPool getPool() {
        return kryoPool;
    }

}
