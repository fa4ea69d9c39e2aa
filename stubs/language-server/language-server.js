// Stand-in for the language server: started with `node language-server.js --stdio`, it speaks
// JSON-RPC 2.0 with Content-Length headers on stdin/stdout and computes each answer from the
// request and this machine. No network.
'use strict';

const os = require('os');
const tls = require('tls');

function send(message) {
    const body = Buffer.from(JSON.stringify({ jsonrpc: '2.0', ...message }), 'utf8');
    process.stdout.write(`Content-Length: ${body.length}\r\n\r\n`);
    process.stdout.write(body);
}

function notify(method, params) {
    send({ method, params });
}

function sendFeatureFlags() {
    notify('featureFlagsNotification', { rt: false, sn: false, chat: true, ic: true, pc: true, jcp: true });
}

// Sign-in stand-in: the local user is signed in, and is not paid for.
const user = os.userInfo().username;

// Request methods and their answers; each takes the request's params.
const methods = {
    initialize: () => ({ capabilities: {}, serverInfo: { name: 'language-server stand-in', version: '0' } }),
    shutdown: () => null,
    checkStatus: () => {
        sendFeatureFlags(); // the flags go with the user's state
        return { status: 'NotAuthorized', user };
    },
    'debug/diagnostics': () => ({
        report: [
            'Language server stand-in',
            `node: ${process.version}`,
            `platform: ${os.platform()} ${os.arch()} ${os.release()}`,
            `pid: ${process.pid}`,
        ].join('\n'),
    }),
    'debug/listCertificates': () => ({ certificates: tls.rootCertificates }),
};

// Commit message from unified diffs (git/generateCommitMessage): a subject that names what changed
// and one body line per file with its added and removed line counts; no message without a diff.
methods['git/generateCommitMessage'] = ({ diffs = [] } = {}) => {
    const files = diffs.map((diff) => {
        const lines = diff.split('\n');
        const header = (prefix) => ((lines.find((l) => l.startsWith(prefix)) || '').slice(4).trim());
        const from = header('--- ');
        const to = header('+++ ');
        return {
            name: (to !== '/dev/null' ? to : from).replace(/^[ab]\//, ''),
            action: from === '/dev/null' ? 'Add' : to === '/dev/null' ? 'Remove' : 'Update',
            added: lines.filter((l) => l.startsWith('+') && !l.startsWith('+++ ')).length,
            removed: lines.filter((l) => l.startsWith('-') && !l.startsWith('--- ')).length,
        };
    }).filter((file) => file.name);
    if (files.length === 0) return { message: null };
    const actions = new Set(files.map((file) => file.action));
    const verb = actions.size === 1 ? files[0].action : 'Change';
    const subject = files.length <= 3 ? `${verb} ${files.map((file) => file.name).join(', ')}` : `${verb} ${files.length} files`;
    const body = files.map((file) => `- ${file.action.toLowerCase()} ${file.name} (+${file.added} -${file.removed})`);
    return { message: [subject, '', ...body].join('\n') };
};

// The models offered (copilot/models), with the scopes each serves.
methods['copilot/models'] = () => [
    { modelFamily: 'stand-in', modelName: 'Stand-in chat model', id: 'stand-in-chat', modelPolicy: null, scopes: ['chat-panel', 'edit-panel', 'inline'], preview: false },
    { modelFamily: 'stand-in', modelName: 'Stand-in completion model', id: 'stand-in-completion', modelPolicy: null, scopes: ['completion'], preview: false },
];

// Notifications from the client; unknown ones are ignored, as JSON-RPC wants.
const notifications = {
    initialized: () => sendFeatureFlags(),
    exit: () => process.stdin.destroy(), // the process ends once stdout is written
};

function handle(message) {
    if (message.id === undefined) {
        const handler = notifications[message.method];
        if (handler) handler(message.params);
        return;
    }
    if (message.method === undefined) return; // a response to a request of ours
    const handler = methods[message.method];
    if (!handler) {
        send({ id: message.id, error: { code: -32601, message: `Unhandled method ${message.method}` } });
        return;
    }
    try {
        send({ id: message.id, result: handler(message.params) });
    } catch (e) {
        send({ id: message.id, error: { code: -32603, message: String(e && e.message || e) } });
    }
}

let buffer = Buffer.alloc(0);
process.stdin.on('data', (chunk) => {
    buffer = Buffer.concat([buffer, chunk]);
    for (;;) {
        const headerEnd = buffer.indexOf('\r\n\r\n');
        if (headerEnd < 0) return;
        const length = Number(/Content-Length: *(\d+)/i.exec(buffer.subarray(0, headerEnd).toString('ascii'))[1]);
        const start = headerEnd + 4;
        if (buffer.length < start + length) return;
        const body = buffer.subarray(start, start + length).toString('utf8');
        buffer = buffer.subarray(start + length);
        handle(JSON.parse(body));
    }
});
