/*
 * Abstract node whose dispose passes itself to job.x0, so job must be assigned before dispose, or
 * the lateinit access throws.
 */
package uy

public abstract class JobNode : e0_2(), a1_2, p1_2 {

    public lateinit var job: b2_2

    override fun a(): g2_2? = null
    override fun dispose() {
        job.x0(this)
    }
    override val isActive: Boolean get() = true

    override fun toString(): String = "${o0_2.a(this)}@${o0_2.b(this)}[job@${o0_2.b(job)}]"
}
