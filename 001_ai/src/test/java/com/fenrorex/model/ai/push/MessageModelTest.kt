/*
 * Checks MessageModel's push messaging under Robolectric by recording each model's callbacks in a
 * queue and polling that queue with timeouts. Each test sets a licence code, builds its models and
 * then starts the framework, whose main-looper work must be idled before connections are reported.
 * The first test expects every live model to receive a sent packet, the sender included, and a
 * destroyed model to receive nothing more. The second expects sendMessage to return the refused
 * code and a packet pushed from outside to be dropped. tearDown resets the licence code to -1
 * after each test.
 */
package com.fenrorex.model.ai.push

import android.content.Context
import android.os.Looper
import com.fenrorex.model.ai.init.Fenrorex
import com.fenrorex.model.ai.licence
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.IMPush
import com.fenrorex.universal.push.mpush.MPushHelper
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageModelTest {

    data class Note(val text: String, val count: Int)

    /** Its events may come while MessageModel's constructor runs, before this class's fields are set. */
    open class Model(context: Context) : MessageModel(context) {
        /**
         * The queue is looked up in the companion map on each access instead of being kept in a
         * field, because a callback run from MessageModel's constructor would find such a field
         * still null. computeIfAbsent makes one queue per model the first time either path reaches
         * it.
         */
        val events: LinkedBlockingQueue<Any> get() = queues.computeIfAbsent(this) { LinkedBlockingQueue() }
        override fun onConnected() { events.add("connected") }
        override fun onDisconnected() { events.add("disconnected") }
        /**
         * Records a Pair of session and packet, which received() casts back.
         */
        override fun onReceive(session: Int, packet: Packet<*>?) { events.add(session to packet) }
    }

    /**
     * A second model with a class of its own, so one send can be checked against two listeners.
     */
    class Other(context: Context) : Model(context)

    companion object {
        val queues = ConcurrentHashMap<Model, LinkedBlockingQueue<Any>>()
    }

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Its body is a Note, so parserBody can be checked for Note("hello", 3) when it arrives.
     */
    private val note = Packet("note", "q=1", null, null, "1.0.0", Note("hello", 3))

    /** Brings the framework up as verification does, letting the model start run too. */
    private fun startFramework() {
        Fenrorex.initFramework(context, 1)
        // Advances the paused main looper by 10 ms of virtual time, so tasks posted during
        // initialisation run before the tests poll for "connected".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    /**
     * Waits up to five seconds. A "connected" string or a timeout null fails the cast, so a
     * missing packet shows up as an exception.
     */
    private fun received(model: Model) = model.events.poll(5, SECONDS) as Pair<*, *>

    @After
    fun tearDown() = licence(context, -1)

    @Test
    fun sendsAndReceivesPacketsOnceVerified() {
        licence(context, 0)
        val model = Model(context)
        val other = Other(context)
        startFramework()
        assertEquals("connected", model.events.poll(5, SECONDS))
        assertEquals("connected", other.events.poll(5, SECONDS))

        assertEquals(0, model.sendMessage(7, note))
        for (m in listOf(model, other)) {
            val (session, packet) = received(m)
            assertEquals(7, session)
            assertEquals(Note("hello", 3), m.parserBody<Note>((packet as Packet<*>).body, Note::class.java))
        }

        other.onDestroy()
        assertEquals(0, model.sendMessage(8, note))
        assertEquals(8, received(model).first)
        // 300 ms without an event is taken to mean that the destroyed model no longer gets
        // packets.
        assertNull(other.events.poll(300, MILLISECONDS))
        model.onDestroy()
    }

    @Test
    fun refusedLicenceSendsNothingAndDropsPushes() {
        val model = Model(context)
        startFramework()
        assertEquals("connected", model.events.poll(5, SECONDS))
        licence(context, 1007)
        assertEquals(1007, model.sendMessage(7, note))

        var push: IMPush? = null
        // The !! below relies on addCallback reporting the current connection at once, before
        // delCallback removes the listener.
        MPushHelper.addCallback("server", object : MPushHelper.ICallback {
            override fun onConnected(p: IMPush?) { push = p }
            override fun onDisconnected() {}
        })
        MPushHelper.delCallback("server")
        // sendPush itself succeeds with 0, so an empty queue afterwards is down to the model
        // dropping the packet.
        assertEquals(0, push!!.sendPush(9, GsonFactory.getGson().toJson(note).toByteArray()))
        assertNull(model.events.poll(300, MILLISECONDS))
        model.onDestroy()
    }
}
