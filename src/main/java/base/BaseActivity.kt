package base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass

/**
 * Sets the layout, creates the ViewModel and binds the layout's views through the static
 * bind(View) of the binding class B, then hands over to onSetupActivity.
 */
abstract class BaseActivity<VM : ViewModel, B : Any>(
    private val layoutId: Int,
    private val viewModelClass: KClass<VM>,
) : AppCompatActivity() {

    lateinit var viewModel: VM
        private set

    lateinit var binding: B
        private set

    private var listener: Listener? = null

    interface Listener {
        fun onEvent()
    }

    abstract fun onPreCreate(savedInstanceState: Bundle?)

    abstract fun onSetupActivity(savedInstanceState: Bundle?)

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        onPreCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(viewModelClass.java)
        setContentView(layoutId)
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<B>
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        binding = bindingClass.getMethod("bind", View::class.java).invoke(null, root) as B
        onSetupActivity(savedInstanceState)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** The toolbar's navigation button reports to the listener. */
    fun initToolbar(toolbar: Toolbar) {
        toolbar.setNavigationOnClickListener { listener?.onEvent() }
    }
}
