/*
 * Keeps entries in a doubly linked list in insertion order, finds keys by linear scan, and lets
 * callers remove entries while iterating. Every iterator handed out is registered in the weak
 * mIterators map and implements SupportRemove. remove calls supportRemove on each registered
 * iterator before unlinking the node, so each iterator can step past the node while the node's
 * links are still intact. iterator() walks only up to the tail captured when it was created, while
 * iteratorWithAdditions() follows mNext live and so also yields nodes appended later.
 */
package arch.collection;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

/**
 * 使用双向链表实现的映射。
 * 迭代期间可以安全地删除元素；{@link #iteratorWithAdditions()} 返回的迭代器
 * 也会遍历迭代期间通过 {@link #put(Object, Object)} 添加的键值对。
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    /** 链表头 */
    public Node<K, V> mHead;
    /** 链表尾 */
    public Node<K, V> mTail;
    /** 删除元素时需要通知的迭代器 */
    public WeakHashMap<SupportRemove<K, V>, Boolean> mIterators = new WeakHashMap<>();
    /** 当前链表长度 */
    public int mSize = 0;

    /**
     * Scans from mHead using the stored key's equals and returns the first matching node. It
     * returns null when the scan runs off the end, which includes the empty list.
     */
    public Node<K,V> get(K k){
        Node<K, V> currNode = mHead;
        while (currNode != null && !currNode.mKey.equals(k)){
            currNode = currNode.mNext;
        }
        return currNode;
    }

    /**
     * 返回一个迭代器，它也会遍历迭代期间添加的元素
     */
    public IteratorWithAdditions iteratorWithAdditions(){
        final IteratorWithAdditions iterator = new IteratorWithAdditions();
        // The weak map lets remove adjust this iterator while an abandoned iterator can still be
        // collected; the stored value is always false.
        mIterators.put(iterator, false);
        return iterator;
    }

    /**
     * Always appends a new node at the tail without looking for an existing key. A repeated key
     * therefore leaves two nodes, and get returns the earlier one; putIfAbsent checks first.
     */
    public Node<K,V> put(K key, V value){
        final Node<K, V> newNode = new Node<>(key, value);
        mSize++;
        if (mTail == null) {
            mHead = newNode;
        } else{
            mTail.mNext = newNode;
            newNode.mPrevious = mTail;
        }
        mTail = newNode;
        return newNode;
    }

    public V putIfAbsent(K key, V value){
        final Node<K, V> entry = get(key);
        if (entry != null) {
            return entry.mValue;
        } else {
            put(key, value);
            return null;
        }
    }

    /**
     * Returns the removed value, or null with the size untouched when the key is absent.
     */
    public V remove(K key){
        final Node<K, V> toRemove = get(key);
        if (toRemove == null) {
            return null;
        }
        mSize--;
        // Notification comes before unlinking because supportRemove reads the node's mPrevious and
        // mNext to decide where each iterator continues.
        if (!mIterators.isEmpty()) {
            for (SupportRemove<K, V> iter : mIterators.keySet()) {
                iter.supportRemove(toRemove);
            }
        }

        // A null previous means the node was the head, and a null next means it was the tail.
        // Removing the only node therefore leaves both mHead and mTail null.
        final Node<K, V> previous = toRemove.mPrevious;
        final Node<K, V> next = toRemove.mNext;
        if (previous != null) {
            previous.mNext = next;
        } else {
            mHead = next;
        }

        if (next != null) {
            next.mPrevious = previous;
        } else {
            mTail = previous;
        }

        toRemove.mNext = null;
        toRemove.mPrevious = null;
        return toRemove.mValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof SafeIterableMap)) {
            return false;
        }

        SafeIterableMap<?, ?> map = (SafeIterableMap<?, ?>) o;
        // Maps of different length fail here without iterating.
        if (mSize != map.mSize) {
            return false;
        }

        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator<?> iterator2 = map.iterator();

        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            // Entries are compared pairwise in list order, so the same entries in a different
            // order are not equal.
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public int hashCode() {
        // Sums entry hashes, each being key ^ value, so the result does not depend on order.
        int h = 0;
        Iterator<Map.Entry<K, V>> i = iterator();
        while(i.hasNext()) {
            Map.Entry<K, V> entry = i.next();
            h += entry.hashCode();
        }
        return h;
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        // Bounded by the current mTail, so nodes put during this iteration are not visited. An
        // empty map gives a null start, and hasNext is false at once.
        AscendingIterator<K, V> iterator = new AscendingIterator<>(mHead, mTail);
        mIterators.put(iterator, false);
        return iterator;
    }

    @Override
    public String toString() {
        // Produces for example [a=1, b=2]; the separator is added only when another entry follows.
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * remove uses this to tell a live iterator that a node is about to be unlinked.
     */
    public interface SupportRemove<K, V> {
        void supportRemove(SafeIterableMap.Node<K, V> entry);
    }

    /**
     * 链表节点
     */
    public static class Node<K, V> implements Map.Entry<K, V>{

        public Node<K, V> mPrevious;
        public Node<K, V> mNext;

        /**
         * Key and value are final and setValue throws, so an entry changes only by removing and
         * putting it again.
         */
        public final K mKey;
        public final V mValue;

        public Node(K key, V value) {
            mKey = key;
            mValue = value;
        }

        public K getKey() {
            return mKey;
        }

        public V getValue() {
            return mValue;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof SafeIterableMap.Node)) {
                return false;
            }

            Node<?, ?> node = (Node<?, ?>) obj;
            // Key and value must be non-null here, since equals and hashCode call methods on them.
            return mKey.equals(node.mKey) && mValue.equals(node.mValue);
        }

        @Override
        public int hashCode() {
            return mKey.hashCode() ^ mValue.hashCode();
        }

        @Override
        public String toString() {
            return mKey + "=" + mValue;
        }
    }

    /**
     * This is an inner class because it reads the enclosing map's current mHead instead of
     * capturing bounds.
     */
    public class IteratorWithAdditions implements Iterator<Entry<K, V>>, SupportRemove<K, V> {

        public Node<K, V> mCurrent;
        /**
         * Set before the first next() and again when removals leave no predecessor; the next step
         * then restarts at mHead.
         */
        public boolean mBeforeStart = true;

        /**
         * Example: at A in A,B,C, removing A sets mCurrent to null and mBeforeStart to true, so
         * next() returns B. Removing B while at B moves back to A, whose mNext is then C.
         */
        @Override
        public void supportRemove(Node<K, V> entry) {
            if (entry == mCurrent) {
                mCurrent = mCurrent.mPrevious;
                mBeforeStart = mCurrent == null;
            }
        }

        @Override
        public boolean hasNext() {
            if (mBeforeStart) {
                return mHead != null;
            }
            // Checks the live mNext, so a node appended after the current one is reported.
            return mCurrent != null && mCurrent.mNext != null;
        }

        @Override
        public Entry<K, V> next() {
            if (mBeforeStart) {
                mBeforeStart = false;
                mCurrent = mHead;
            } else {
                mCurrent = mCurrent != null ? mCurrent.mNext : null;
            }
            return mCurrent;
        }
    }

    /**
     * Shared walker whose direction comes from forward and backward. mNextNode is what next()
     * returns, and mLast is the final node it may reach.
     */
    public static abstract class LinkedIterator<K, V> implements Iterator<Entry<K, V>>, SupportRemove<K, V> {
        public Node<K, V> mLast;
        public Node<K, V> mNextNode;

        public LinkedIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            mLast = expectedEnd;
            mNextNode = start;
        }

        @Override
        public boolean hasNext() { return mNextNode != null; }

        /**
         * Example with A,B,C, mNextNode B and mLast C: removing C pulls mLast back to B, so
         * iteration ends after B. Removing B instead advances mNextNode to C.
         */
        @Override
        public void supportRemove(Node<K, V> entry) {
            // When the only node left to visit is removed, both references are cleared so
            // iteration ends.
            if (mLast == entry && entry == mNextNode) {
                mNextNode = null;
                mLast = null;
            }

            if (mLast == entry) {
                mLast = backward(mLast);
            }

            if (mNextNode == entry) {
                mNextNode = nextNode();
            }
        }

        private Node<K, V> nextNode() {
          // Stops at the captured end, so nodes beyond it are never visited.
          if (mNextNode == mLast || mLast == null) {
              return null;
          }
          return forward(mNextNode);
        }

        /**
         * Returns null rather than throwing when hasNext is false.
         */
        @Override
        public Entry<K, V> next() {
            Entry<K, V> result = mNextNode;
            mNextNode = nextNode();
            return result;
        }

        public abstract Node<K, V> forward(Node<K, V> entry);
        public abstract Node<K, V> backward(Node<K, V> entry);
    }

    public static class AscendingIterator<K, V> extends LinkedIterator<K, V> {

        public AscendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        public Node<K, V> forward(Node<K, V> entry) {
            return entry.mNext;
        }

        @Override
        public Node<K, V> backward(Node<K, V> entry) {
            return entry.mPrevious;
        }
    }

    /**
     * Steps through mPrevious, so start should be the later node and expectedEnd the earlier one.
     */
    public static class DescendingIterator<K, V> extends LinkedIterator<K, V> {
        public DescendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        public Node<K, V> forward(Node<K, V> entry) {
            return entry.mPrevious;
        }

        @Override
        public Node<K, V> backward(Node<K, V> entry) {
            return entry.mNext;
        }
    }
}
