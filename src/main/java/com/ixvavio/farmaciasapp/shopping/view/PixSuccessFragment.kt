/*
 * Shows the success screen after a Pix payment and wires up its main button. On a click, it copies
 * the order id from its navigation arguments into the host activity's intent under "ORDER_ID". It
 * then sends the broadcast that Actions.seeOrders builds.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.shopping.R

class PixSuccessFragment : Fragment() {

    /**
     * navArgs parses the arguments lazily on first access, which happens inside the click handler,
     * so a missing "orderId" throws only at click time.
     */
    private val args : PixSuccessFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_new_success, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<PrimaryButton>(R.id.orderProcessingMainButton).setOnClickListener {

            val orderId = args.orderId
            // A null id leaves the intent unchanged, but the broadcast below is still sent.
            if (orderId != null) {
                activity?.intent?.putExtra("ORDER_ID", orderId)

            }
            activity?.sendBroadcast(Actions.seeOrders(requireContext()))
        }
    }
}
